/*
 * Request builder that keeps Glide's fluent chain on the app's own builder type: every override
 * calls the matching base method and casts the result to GlideRequestBuilder. The casts hold
 * because the base methods return this builder or a clone of it, and Object.clone keeps the
 * runtime class. Instances come from GlideRequestManager.as, which passes its Glide, manager and
 * context into the first constructor. Option methods are declared to return BaseRequestOptions, so
 * a caller that continues with load or thumbnail has to cast back.
 */
package app.imageload;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * Glide图片请求构建类
 *
 */
public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder {

    /**
     * Used by GlideRequestManager.as; transcodeClass fixes the resource type the finished request
     * delivers, such as Bitmap or Drawable.
     */
    public GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                               Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Copies the state of other under a new transcode class, so the model and options carry over
     * while the decoded type changes.
     */
    public GlideRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Builds the File-typed download request from a copy of this builder and applies
     * DOWNLOAD_ONLY_OPTIONS, so download-only loads also stay a GlideRequestBuilder.
     */
    @Override
    public RequestBuilder getDownloadOnlyRequest() {
        return new GlideRequestBuilder(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Merges the given options into this builder's options; values set in requestOptions take the
     * place of the same values already here.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Clone keeps the runtime class, so the cast matches the copy's real type.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Applies the transformation only where the decoded resource type supports it, instead of
     * failing for types it cannot transform.
     */
    @Override
    public BaseRequestOptions optionalTransform(Transformation transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    /**
     * Registers the transformation as an optional entry for one resource class only.
     */
    @Override
    public BaseRequestOptions optionalTransform(Class resource, Transformation transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.optionalTransform(resource, transformation);
    }

    /**
     * The optional scale modes here and below follow the same rule: they are skipped for resource
     * types the transformation cannot handle.
     */
    @Override
    public BaseRequestOptions optionalCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public BaseRequestOptions optionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public BaseRequestOptions optionalCircleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    public BaseRequestOptions optionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * Required center crop; like centerInside, circleCrop and fitCenter below, a resource type
     * without a matching transformation is an error.
     */
    @Override
    public BaseRequestOptions centerCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public BaseRequestOptions centerInside() {
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    public BaseRequestOptions circleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    public BaseRequestOptions fitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    /**
     * When true the load uses only cached data and fails instead of fetching from the source.
     */
    @Override
    public BaseRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    /**
     * Passing true skips the memory cache for both reading and writing this resource.
     */
    @Override
    public BaseRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    /**
     * Quality for the bitmap encoder on the 0 to 100 scale of Bitmap.compress; 90 keeps more
     * detail than 50.
     */
    @Override
    public BaseRequestOptions encodeQuality(int quality) {
        return (GlideRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    @Override
    public BaseRequestOptions encodeFormat(Bitmap.CompressFormat format) {
        return (GlideRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    /**
     * Decode format; preferring RGB_565 uses 2 bytes per pixel instead of 4, so a 100 by 100
     * bitmap needs 20000 bytes rather than 40000.
     */
    @Override
    public BaseRequestOptions format(DecodeFormat format) {
        return (GlideRequestBuilder<TranscodeType>) super.format(format);
    }

    /**
     * Frame time in microseconds for video decoding: 1500000 selects the frame at 1.5 seconds.
     */
    @Override
    public BaseRequestOptions frame(long frameTimeMicros) {
        return (GlideRequestBuilder<TranscodeType>) super.frame(frameTimeMicros);
    }

    /**
     * Orders this load against others waiting in Glide's queues.
     */
    @Override
    public BaseRequestOptions priority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Theme used when resolving resource drawables for this request.
     */
    @Override
    public BaseRequestOptions theme(Resources.Theme theme) {
        return (GlideRequestBuilder<TranscodeType>) super.theme(theme);
    }

    /**
     * Timeout option in milliseconds, stored with the other request options.
     */
    @Override
    public BaseRequestOptions timeout(int timeout) {
        return (GlideRequestBuilder<TranscodeType>) super.timeout(timeout);
    }

    /**
     * Drops every transformation set so far, including any scale mode chosen above.
     */
    @Override
    public BaseRequestOptions dontTransform() {
        return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @Override
    public BaseRequestOptions dontAnimate() {
        return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    /**
     * Stores one typed option; a later call with the same option replaces the earlier value.
     */
    @Override
    public BaseRequestOptions set(Option option, Object value) {
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public BaseRequestOptions decode(Class resource) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(resource);
    }

    /**
     * Prevents hardware bitmap configs, so the decoded pixels stay readable by software.
     */
    @Override
    public BaseRequestOptions disallowHardwareConfig() {
        return (GlideRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    /**
     * Chooses how the source is scaled down during decode relative to the requested size.
     */
    @Override
    public BaseRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    /**
     * Scales the requested size by a fraction from 0 to 1: 0.5 on a 400 by 200 target decodes at
     * 200 by 100.
     */
    @Override
    public BaseRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Chooses the unbounded executor pool for source fetches instead of the default one.
     */
    @Override
    public BaseRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public BaseRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    /**
     * Required transformation; unlike optionalTransform above, a resource type without a match is
     * an error.
     */
    @Override
    public BaseRequestOptions transform(Transformation transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public BaseRequestOptions transform(Class resource, Transformation transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(resource, transformation);
    }

    /**
     * Deprecated varargs form kept beside transform(Transformation...) below, which takes the same
     * list.
     */
    @Override
    @SafeVarargs
    @Deprecated
    public final BaseRequestOptions transforms(Transformation... transformations) {
        return (GlideRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    /**
     * Combines the transformations into one, applied in the order given.
     */
    @Override
    @SafeVarargs
    public final BaseRequestOptions transform(Transformation... transformations) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    /**
     * Drawable shown when the load fails, by resource id here or as a Drawable below.
     */
    @Override
    public BaseRequestOptions error(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    public BaseRequestOptions error(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.error(drawable);
    }

    /**
     * Starts this other request when the main one fails, instead of only showing a drawable.
     */
    @Override
    public RequestBuilder<TranscodeType> error(RequestBuilder builder) {
        return (GlideRequestBuilder<TranscodeType>) super.error(builder);
    }

    /**
     * Shown while the load is still in progress.
     */
    @Override
    public BaseRequestOptions placeholder(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public BaseRequestOptions placeholder(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    /**
     * Shown when the model is null; without it Glide shows the error drawable instead.
     */
    @Override
    public BaseRequestOptions fallback(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    @Override
    public BaseRequestOptions fallback(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @Override
    public RequestBuilder<TranscodeType> transition(TransitionOptions transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * Replaces any listeners already set with this one, while addListener below appends.
     */
    @Override
    public RequestBuilder<TranscodeType> listener(RequestListener requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    /**
     * Fixes the target size instead of taking it from the view.
     */
    @Override
    public BaseRequestOptions override(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    /**
     * Square form of the size: 200 gives a 200 by 200 target.
     */
    @Override
    public BaseRequestOptions override(int size) {
        return (GlideRequestBuilder<TranscodeType>) super.override(size);
    }

    /**
     * Key mixed into cache keys, so a new signature makes earlier cached results miss.
     */
    @Override
    public BaseRequestOptions signature(Key signature) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
    }

    /**
     * Controls what is read from and written to the disk cache.
     */
    @Override
    public BaseRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestBuilder<TranscodeType> addListener(RequestListener requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * Each load overload sets the model and returns the same builder, cast back to the subclass
     * type.
     */
    @Override
    public RequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    public RequestBuilder<TranscodeType> load(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public RequestBuilder<TranscodeType> load(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    @Deprecated
    public RequestBuilder<TranscodeType> load(URL url) {
        return (GlideRequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    public RequestBuilder<TranscodeType> load(byte[] model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Accepts any model for which Glide has a registered loader.
     */
    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Runs the given request as a thumbnail alongside the main one.
     */
    @Override
    public RequestBuilder<TranscodeType> thumbnail(RequestBuilder builder) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(builder);
    }

    @SafeVarargs
    @Override
    @SuppressWarnings({"unchecked", "varargs"})
    public final RequestBuilder<TranscodeType> thumbnail(RequestBuilder... builderArray) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(builderArray);
    }

    /**
     * Loads the same model at a fraction from 0 to 1 of the main size: 0.25 on a 400 by 200 target
     * gives a 100 by 50 thumbnail.
     */
    @Override
    public RequestBuilder<TranscodeType> thumbnail(float thumbSizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbSizeMultiplier);
    }
}
