package app.academy.core;

import android.graphics.drawable.Drawable;

import g.f.a.r.a;

/**
 * Request options that keep this subclass as the result of chained calls.
 */
public final class GlideRequestOptions extends g.f.a.r.e implements Cloneable {
    /**
     * Each override narrows the returned object to this subclass so chained calls keep the app
     * type. The option logic itself stays in the superclass.
     */
    @Override
    public a B(g.f.a.n.f option, Object value) {
        return (GlideRequestOptions) super.B(option, value);
    }

    @Override
    public a C(g.f.a.n.e key) {
        return (GlideRequestOptions) super.C(key);
    }

    @Override
    public a D(boolean value) {
        return (GlideRequestOptions) super.D(value);
    }

    @Override
    public a F(g.f.a.n.j transformation) {
        return (GlideRequestOptions) G(transformation, true);
    }

    @Override
    public a J(boolean value) {
        return (GlideRequestOptions) super.J(value);
    }

    @Override
    public GlideRequestOptions a(a<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public a b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public a c_4() {
        return (GlideRequestOptions) super.c_4();
    }

    /**
     * Copies through the c_4 override, so a clone is the same subclass as a c_4 copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (GlideRequestOptions) super.c_4();
    }

    @Override
    public a d(Class resourceClass) {
        return (GlideRequestOptions) super.d(resourceClass);
    }

    @Override
    public a e(g.f.a.n.l.k strategy) {
        return (GlideRequestOptions) super.e(strategy);
    }

    @Override
    public a f() {
        return (GlideRequestOptions) super.f();
    }

    @Override
    public a i(g.f.a.n.n.b.j downsampleStrategy) {
        return (GlideRequestOptions) super.i(downsampleStrategy);
    }

    @Override
    public a j(int resourceId) {
        return (GlideRequestOptions) super.j(resourceId);
    }

    @Override
    public a k(Drawable drawable) {
        return (GlideRequestOptions) super.k(drawable);
    }

    /**
     * Sets u on this instance and returns it without going through the superclass.
     */
    @Override
    public a m() {
        u = true;
        return this;
    }

    @Override
    public a n() {
        return (GlideRequestOptions) super.n();
    }

    @Override
    public a p() {
        return (GlideRequestOptions) super.p();
    }

    @Override
    public a q() {
        return (GlideRequestOptions) super.q();
    }

    @Override
    public a t(int width, int height) {
        return (GlideRequestOptions) super.t(width, height);
    }

    @Override
    public a v(int resourceId) {
        return (GlideRequestOptions) super.v(resourceId);
    }

    @Override
    public a w(Drawable drawable) {
        return (GlideRequestOptions) super.w(drawable);
    }

    @Override
    public a y(g.f.a.h priority) {
        return (GlideRequestOptions) super.y(priority);
    }
}
