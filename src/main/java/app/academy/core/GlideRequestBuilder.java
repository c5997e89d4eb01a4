/*
 * Wraps Glide's RequestBuilder so that every chained option call returns a GlideRequestBuilder
 * rather than the base type. Each override only calls the base method and casts its result. The
 * casts rely on the base methods returning this builder or a clone of it, and a clone keeps the
 * runtime class. A request therefore reads as one chain: load a model, add placeholder, error,
 * sizing and cache options, then hand it to Glide's into call.
 */
package app.academy.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.util.Preconditions;

/**
 * Request builder that keeps this subclass as the result of chained calls.
 *
 * @param <TranscodeType> The type of resource to load.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * GlideRequestManager.as builds each instance with its own Glide, manager and context, so
     * every builder that manager hands out is of this class.
     */
    public GlideRequestBuilder(Glide glide, RequestManager requestManager,
            Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // The type parameter ties the value to the option's own type, so a mismatched value fails
        // at compile time.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key key) {
        // The key is mixed into the cache key, so the same model with a different signature is
        // loaded again instead of served from cache.
        return (GlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean value) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // This overload takes only a Bitmap transformation, which Glide applies to the decoded
        // bitmap.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean value) {
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        // Java picks the load overload from the static type of the argument: an Integer goes here
        // as a resource id, a String below, and anything else to load(Object).
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * Sets the model on this builder. Each call replaces any earlier model.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The copy keeps this runtime class, which is why the cast holds, and it lets one
        // configured builder serve as the base for several requests.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        // The strategy decides which of the source data and the transformed result Glide writes to
        // its disk cache.
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        // The int form takes a drawable resource id, and the form below takes a ready Drawable.
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    // applies the scaling transformation and marks the request as scale-only
    @Override
    public GlideRequestBuilder<TranscodeType> fitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        // Shown when the load fails, in the same int and Drawable forms as the placeholder.
        return (GlideRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> options) {
        // A null argument fails here at once with this message, before it reaches the base
        // builder.
        Preconditions.checkNotNull(options, "Argument must not be null");
        return (GlideRequestBuilder<TranscodeType>) super.transition(options);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> dontAnimate() {
        return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> centerInside() {
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        // Asks Glide to load the image at this width and height in pixels instead of the target
        // view's size.
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> error(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        // Priority orders this request against other pending loads.
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

}
