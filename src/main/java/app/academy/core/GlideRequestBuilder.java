package app.academy.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import g.f.a.r.a;

import java.util.ArrayList;

import shared.util.Preconditions;

/**
 * Request builder that keeps this subclass as the result of chained calls.
 *
 * @param <TranscodeType> The type of resource to load.
 */
public class GlideRequestBuilder<TranscodeType> extends g.f.a.i<TranscodeType> implements Cloneable {

    public GlideRequestBuilder(g.f.a.e glide, g.f.a.j requestManager,
            Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each override casts the superclass result back to this subclass so chained calls keep
     * returning GlideRequestBuilder.
     */
    @Override
    public a B(g.f.a.n.f option, Object value) {
        return (GlideRequestBuilder) super.B(option, value);
    }

    @Override
    public a C(g.f.a.n.e key) {
        return (GlideRequestBuilder) super.C(key);
    }

    @Override
    public a D(boolean value) {
        return (GlideRequestBuilder) super.D(value);
    }

    @Override
    public a F(g.f.a.n.j transformation) {
        return (GlideRequestBuilder) G(transformation, true);
    }

    @Override
    public a J(boolean value) {
        return (GlideRequestBuilder) super.J(value);
    }

    /**
     * Null listeners are ignored. The list is created on first add, and listeners accumulate
     * across calls with duplicates kept.
     */
    @Override
    public g.f.a.i K(g.f.a.r.d listener) {
        if (listener != null) {
            if (H == null) {
                H = new ArrayList<>();
            }
            H.add(listener);
        }
        return this;
    }

    @Override
    public g.f.a.i L_2(a options) {
        return (GlideRequestBuilder) super.L_2(options);
    }

    @Override
    public g.f.a.i Q(Integer resourceId) {
        return (GlideRequestBuilder) super.Q(resourceId);
    }

    /**
     * Sets the model and J on this builder. Each call replaces any earlier model.
     */
    @Override
    public g.f.a.i R(Object model) {
        G = model;
        J = true;
        return this;
    }

    @Override
    public g.f.a.i S(String model) {
        G = model;
        J = true;
        return this;
    }

    /**
     * Same path as L_2 and the a override, typed to return this builder.
     */
    public GlideRequestBuilder<TranscodeType> applyOptions(a<?> options) {
        return (GlideRequestBuilder) super.L_2(options);
    }

    public GlideRequestBuilder<TranscodeType> centerInside() {
        return (GlideRequestBuilder) H(g.f.a.n.n.b.j.b, new g.f.a.n.n.b.g_2());
    }

    @Override
    public GlideRequestBuilder<TranscodeType> c_4() {
        return (GlideRequestBuilder) super.c_4();
    }

    public GlideRequestBuilder<TranscodeType> cacheStrategy(g.f.a.n.l.k strategy) {
        return (GlideRequestBuilder) super.e(strategy);
    }

    public GlideRequestBuilder<TranscodeType> placeholderRes(int resourceId) {
        return (GlideRequestBuilder) super.j(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> k(Drawable drawable) {
        return (GlideRequestBuilder) super.k(drawable);
    }

    /**
     * Routed through L_2, the same as applyOptions.
     */
    @Override
    public a a(a options) {
        return (GlideRequestBuilder) super.L_2(options);
    }

    // applies the scaling transformation and marks the request as scale-only
    public GlideRequestBuilder<TranscodeType> applyScaleOnlyTransform() {
        a result = H(g.f.a.n.n.b.j.a, new g.f.a.n.n.b.o());
        result.z = true;
        return (GlideRequestBuilder) result;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> v(int resourceId) {
        return (GlideRequestBuilder) super.v(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> transitionTo(g.f.a.k<?, ? super TranscodeType> options) {
        Preconditions.checkNotNull(options, "Argument must not be null");
        F = options;
        I = false;
        return this;
    }

    /**
     * Goes through c_4 so the copy keeps this subclass.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return c_4();
    }

    @Override
    public a d(Class resourceClass) {
        return (GlideRequestBuilder) super.d(resourceClass);
    }

    @Override
    public a e(g.f.a.n.l.k strategy) {
        return (GlideRequestBuilder) super.e(strategy);
    }

    @Override
    public a f() {
        return (GlideRequestBuilder) super.f();
    }

    @Override
    public a i(g.f.a.n.n.b.j downsampleStrategy) {
        return (GlideRequestBuilder) super.i(downsampleStrategy);
    }

    @Override
    public a j(int resourceId) {
        return (GlideRequestBuilder) super.j(resourceId);
    }

    @Override
    public a n() {
        return (GlideRequestBuilder) super.n();
    }

    @Override
    public a p() {
        return (GlideRequestBuilder) super.p();
    }

    @Override
    public a q() {
        return (GlideRequestBuilder) super.q();
    }

    @Override
    public a t(int width, int height) {
        return (GlideRequestBuilder) super.t(width, height);
    }

    @Override
    public a w(Drawable drawable) {
        return (GlideRequestBuilder) super.w(drawable);
    }

    @Override
    public a y(g.f.a.h priority) {
        return (GlideRequestBuilder) super.y(priority);
    }

}
