package app.academy.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The request manager that hands out {@link GlideRequestBuilder} instances.
 */
public class GlideRequestManager extends g.f.a.j {

    public GlideRequestManager(g.f.a.e glide, g.f.a.o.h lifecycle,
                               g.f.a.o.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Builders made here are GlideRequestBuilder instances, and the cast in m relies on that.
     */
    @Override
    public g.f.a.i l(Class resourceClass) {
        return new GlideRequestBuilder<>(a_4, this, resourceClass, b);
    }

    @Override
    public g.f.a.i m() {
        return (GlideRequestBuilder) l(Bitmap.class).L_2(g.f.a.j.l);
    }

    @Override
    public g.f.a.i n() {
        return (GlideRequestBuilder) super.n();
    }

    /**
     * Options that are not already GlideRequestOptions are first copied into a new
     * GlideRequestOptions, so options passed here are stored as that subclass.
     */
    @Override
    public void r(g.f.a.r.e baseRequestOptions) {
        if (baseRequestOptions instanceof GlideRequestOptions) {
            super.r(baseRequestOptions);
        } else {
            super.r(new GlideRequestOptions().a(baseRequestOptions));
        }
    }

    /**
     * Sets the path string as the model on a Drawable builder.
     */
    public GlideRequestBuilder<Drawable> loadFromPath(String string) {
        return (GlideRequestBuilder<Drawable>) this.n().S(string);
    }
}
