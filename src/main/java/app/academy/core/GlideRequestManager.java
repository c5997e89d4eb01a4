package app.academy.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The request manager that hands out {@link GlideRequestBuilder} instances.
 */
public class GlideRequestManager extends RequestManager {

    /**
     * Hands out managers of this class, tied to the lifecycle of the context they are asked for.
     */
    private static final RequestManagerRetriever RETRIEVER = new RequestManagerRetriever(GlideRequestManager::new);

    public GlideRequestManager(Glide glide, Lifecycle lifecycle,
                               RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * The app's GlideApp.with(Context): a manager for that activity or application context.
     */
    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) RETRIEVER.get(context);
    }

    /**
     * Builders made here are GlideRequestBuilder instances, and the cast in asBitmap relies on that.
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Options that are not already GlideRequestOptions are first copied into a new
     * GlideRequestOptions, so options passed here are stored as that subclass.
     */
    @Override
    public void setRequestOptions(RequestOptions baseRequestOptions) {
        if (baseRequestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(baseRequestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(baseRequestOptions));
        }
    }

    /**
     * Sets the path string as the model on a Drawable builder.
     */
    @Override
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }
}
