/*
 * Typed request builder for image loads: every option, listener, thumbnail and load method calls
 * the same method on the library's RequestBuilder and casts the result back to GlideRequest. A
 * chain such as load(uri).centerCrop().placeholder(id) therefore keeps this type to the end.
 * GlideRequests creates instances through the four-argument constructor, and
 * getDownloadOnlyRequest copies an existing builder through the two-argument one. All request
 * state lives in the base class. Each chained call returns either this builder or a copy made by
 * clone(), and both are of this class, which is why every cast holds.
 */
package tech.melrolin.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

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
 * {@link RequestBuilder} whose chained option and load methods return {@code GlideRequest}, so
 * calls can be chained without losing the type.
 *
 * @see RequestBuilder
 * @see GlideOptions
 * @see RequestManager
 */
@SuppressWarnings("ALL")
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
  /**
   * Builds a request for another transcode class from an existing builder's state;
   * getDownloadOnlyRequest uses it to turn this builder into a File request.
   */
  GlideRequest(
      @NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Starts an empty request bound to a RequestManager and context; GlideRequests.as calls it with
   * the resource class, such as Bitmap or Drawable.
   */
  GlideRequest(
          @NonNull Glide glide,
          @NonNull RequestManager requestManager,
          @NonNull Class<TranscodeType> transcodeClass,
          @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @SuppressWarnings("MethodDoesntCallSuperMethod")
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // Makes a File-typed copy, so this builder stays unchanged, then applies the base class's
    // download-only options; the result fetches the source into the cache and yields its File
    // instead of a decoded image.
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  /**
   * @see BaseRequestOptions#sizeMultiplier(float)
   */
  // Public API.
  @SuppressWarnings({
    "WeakerAccess", "unchecked"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
    // The base returns this builder or a clone of it, both GlideRequest instances, so the cast
    // holds. The factor scales the target size: 0.5 on a 200x100 target loads at 100x50.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  /**
   * @see BaseRequestOptions#useUnlimitedSourceGeneratorsPool(boolean)
   */
  // Public API.
  @SuppressWarnings({
    "WeakerAccess",
    "unchecked"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
    // With true, source loads may use the unbounded executor pool instead of the default bounded
    // one.
    return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  /**
   * @see BaseRequestOptions#useAnimationPool(boolean)
   */
  // Public API.
  @SuppressWarnings({
    "WeakerAccess",
    "unchecked"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
    // With true, loads run on the executor pool set aside for animated resources.
    return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
  }

  /**
   * @see BaseRequestOptions#onlyRetrieveFromCache(boolean)
   */
  // Public API.
  @SuppressWarnings({
    "WeakerAccess",
    "unchecked"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
    // With true, a load that misses both the memory cache and the disk cache fails instead of
    // fetching from the source.
    return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
  }

  /**
   * @see BaseRequestOptions#diskCacheStrategy(DiskCacheStrategy)
   */
  // Public API.
  @SuppressWarnings({ "deprecation", "checkstyle:unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    // The strategy decides whether the source data, the decoded resource, both or neither are
    // written to and read from the disk cache.
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  /**
   * @see BaseRequestOptions#priority(Priority)
   */
  // Public API.
  @SuppressWarnings({
    "WeakerAccess",
    "unchecked"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    // Priority orders this request against others waiting for the same executors.
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  /**
   * @see BaseRequestOptions#placeholder(Drawable)
   */
  // Public API.
  @SuppressWarnings({
    "WeakerAccess",
    "unchecked"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
    // Shown while the load runs; null means no placeholder drawable.
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }

  /**
   * @see BaseRequestOptions#placeholder(int)
   */
  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    // Resource-id form of the placeholder, resolved into a drawable when the request starts.
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  /**
   * @see BaseRequestOptions#fallback(Drawable)
   */
  // Public API.
  @SuppressWarnings({
    "WeakerAccess",
    "unchecked"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
    // The fallback is shown instead of the error drawable when the model passed to load is null.
    return (GlideRequest<TranscodeType>) super.fallback(drawable);
  }

  /**
   * @see BaseRequestOptions#fallback(int)
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
    // Resource-id form of the fallback; like the Drawable form, it applies only to a null model.
    return (GlideRequest<TranscodeType>) super.fallback(resourceId);
  }

  /**
   * @see BaseRequestOptions#error(Drawable)
   */
  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
    // Shown when the load fails; it is also used for a null model when no fallback is set.
    return (GlideRequest<TranscodeType>) super.error(drawable);
  }

  /**
   * @see BaseRequestOptions#error(int)
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
    // Resource-id form of the error drawable, with the same null-model rule as the Drawable form.
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  /**
   * @see BaseRequestOptions#theme(Resources.Theme)
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
    // The theme is used when resolving resource ids for the placeholder, error and fallback
    // drawables.
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  /**
   * @see BaseRequestOptions#skipMemoryCache(boolean)
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
    // With true, the result stays out of the memory cache; diskCacheStrategy still decides disk
    // caching.
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(flag);
  }

  /**
   * @see BaseRequestOptions#override(int, int)
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Fixes the decode size in pixels instead of measuring the target: override(300, 200) decodes
    // for a 300x200 box whatever the view size.
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  /**
   * @see BaseRequestOptions#override(int)
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> override(int size) {
    // Square shorthand: override(64) is the same as override(64, 64).
    return (GlideRequest<TranscodeType>) super.override(size);
  }

  /**
   * @see BaseRequestOptions#signature(Key)
   */
  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
    // The key becomes part of the cache key, so changing it forces a fresh load of an otherwise
    // identical model.
    return (GlideRequest<TranscodeType>) super.signature(signature);
  }

  /**
   * @see BaseRequestOptions#set(Option, Object)
   */
  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
    // The type parameter Y ties the value's type to the option's, so a mismatched value is
    // rejected at compile time.
    return (GlideRequest<TranscodeType>) super.set(option, value);
  }

  /**
   * @see BaseRequestOptions#decode(Class)
   */
  // Public API.
  @SuppressWarnings({
    "WeakerAccess",
    "unchecked"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> decode(@NonNull Class<?> resourceClass) {
    // Restricts decoding to resources of the given class.
    return (GlideRequest<TranscodeType>) super.decode(resourceClass);
  }

  /**
   * @see BaseRequestOptions#encodeFormat(Bitmap.CompressFormat)
   */
  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
    // Format used when a transformed bitmap is encoded for the disk cache.
    return (GlideRequest<TranscodeType>) super.encodeFormat(format);
  }

  /**
   * @see BaseRequestOptions#encodeQuality(int)
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
    // Quality from 0 to 100 passed to the bitmap encoder together with encodeFormat.
    return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
  }

  /**
   * @see BaseRequestOptions#frame(long)
   */
  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> frame(@IntRange(from = 0) long value) {
    // Time, in microseconds, of the frame to take when the model is a video.
    return (GlideRequest<TranscodeType>) super.frame(value);
  }

  /**
   * @see BaseRequestOptions#format(DecodeFormat)
   */
  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
    // Preferred bitmap configuration for decoding, for example with or without an alpha channel.
    return (GlideRequest<TranscodeType>) super.format(format);
  }

  /**
   * @see BaseRequestOptions#disallowHardwareConfig()
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    // Keeps decoders from producing hardware bitmaps, which is required when the pixels must be
    // read or drawn in software.
    return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
  }

  /**
   * @see BaseRequestOptions#downsample(DownsampleStrategy)
   */
  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
    // Strategy that decides how far the source is scaled down during decoding to fit the requested
    // size.
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  /**
   * @see BaseRequestOptions#timeout(int)
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> timeout(@IntRange(from = 0) int value) {
    // Timeout in milliseconds for network loads made by the built-in HTTP loader.
    return (GlideRequest<TranscodeType>) super.timeout(value);
  }

  /**
   * @see BaseRequestOptions#optionalCenterCrop()
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    // Optional forms apply the transformation only to resource types that have one registered and
    // leave the rest untouched, whereas centerCrop() fails for a type it cannot transform.
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  /**
   * @see BaseRequestOptions#centerCrop()
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> centerCrop() {
    // Scales the image to fill the target, keeping the aspect ratio, and crops whatever overflows.
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  /**
   * @see BaseRequestOptions#optionalFitCenter()
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalFitCenter() {
    // Optional form of fitCenter; see optionalCenterCrop for how the optional forms differ.
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }

  /**
   * @see BaseRequestOptions#fitCenter()
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> fitCenter() {
    // Scales the image to fit inside the target while keeping the aspect ratio, so one side may
    // end up shorter than the target.
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  /**
   * @see BaseRequestOptions#optionalCenterInside()
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    // Optional form of centerInside.
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  /**
   * @see BaseRequestOptions#centerInside()
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> centerInside() {
    // Like fitCenter but never scales up: an image already smaller than the target keeps its size.
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  /**
   * @see BaseRequestOptions#optionalCircleCrop()
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    // Optional form of circleCrop.
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  /**
   * @see BaseRequestOptions#circleCrop()
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> circleCrop() {
    // Center-crops the image to a square, then masks it to a circle.
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  /**
   * @see BaseRequestOptions#transform(Transformation)
   */
  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    // Replaces any earlier transformation with this one for bitmaps and bitmap-backed drawables.
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  /**
   * @see BaseRequestOptions#transform(Transformation[])
   */
  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
    // Applies the transformations in the order given, each to the output of the one before.
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }

  /**
   * @see BaseRequestOptions#transforms(Transformation[])
   */
  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @NonNull
  @CheckResult
  @Deprecated
  @Override
  public GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
    // Deprecated in the base class; it takes the same arguments as transform(Transformation...).
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }

  /**
   * @see BaseRequestOptions#optionalTransform(Transformation)
   */
  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
    // Optional form of transform: resource types with no matching transformation are left
    // untouched.
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }

  /**
   * @see BaseRequestOptions#optionalTransform(Class, Transformation)
   */
  // Public API.
  @SuppressWarnings({ "checkstyle:unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> optionalTransform(
      @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    // Registers an optional transformation for one resource class only, for example a
    // Transformation<GifDrawable> for GifDrawable results.
    return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation);
  }

  /**
   * @see BaseRequestOptions#transform(Class, Transformation)
   */
  // Public API.
  @SuppressWarnings({
    "WeakerAccess",
    "checkstyle:unchecked"
  })
  @NonNull
  @CheckResult
  @Override
  public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    // Registers a required transformation for the given resource class.
    return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
  }

  /**
   * @see BaseRequestOptions#dontTransform()
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    // Drops every transformation set so far, including the default one taken from an ImageView's
    // scale type.
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  /**
   * @see BaseRequestOptions#dontAnimate()
   */
  // Public API.
  @SuppressWarnings({ "unchecked", "WeakerAccess" })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> dontAnimate() {
    // Turns off the transition between placeholder and result, so the result appears at once.
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  /**
   * @see BaseRequestOptions#apply(BaseRequestOptions)
   */
  // Public API.
  @SuppressWarnings({
    "WeakerAccess",
    "unchecked"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
    // Merges the given options over this builder's options: settings present in requestOptions
    // win, and the others are kept.
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  /**
   * @see RequestBuilder#transition(TransitionOptions)
   */
  // Public API.
  @SuppressWarnings({
    "WeakerAccess",
    "unchecked"
  })
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    // Sets the transition played when the result replaces the placeholder.
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  // Public API.
  @SuppressWarnings({
    "WeakerAccess",
    "unchecked"
  })
  @Override
  public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
    // Replaces every listener added earlier; passing null leaves the request with no listener.
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  // Public API.
  @SuppressWarnings({
    "WeakerAccess"
  })
  @CheckResult
  @Override
  public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
    // Appends to the listeners instead of replacing them, so every added listener is called.
    return (GlideRequest<TranscodeType>) super.addListener(requestListener);
  }

  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @Override
  public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
    // This request is started only if the main one fails, and its result is shown in place of the
    // error drawable.
    return (GlideRequest<TranscodeType>) super.error(errorBuilder);
  }

  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @Override
  public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    // Runs the given request alongside this one and shows its result until the main result
    // arrives.
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
  }

  // Public API.
  @SuppressWarnings("unchecked")
  @SafeVarargs
  @CheckResult
  @Override
  public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... thumbnails) {
    // @SafeVarargs is allowed only on final, static or private methods, so this override has to be
    // final.
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnails);
  }

  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @Override
  public GlideRequest<TranscodeType> thumbnail(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
    // Loads the same model at a fraction of the target size as a thumbnail: 0.25 on a 400x400
    // target gives 100x100.
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  // Public API.
  @SuppressWarnings({
    "unchecked",
    "WeakerAccess"
  })
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    // The model's class selects the registered loader; a null model leads to the fallback or error
    // drawable.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    // The base turns off disk caching for an in-memory Bitmap model.
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @Override
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    // A Drawable model also skips the disk cache.
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @Override
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    // The string may be a URL, a file path or a Uri string, and the matching registered loader
    // handles it.
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @SuppressWarnings({ "deprecation" })
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  @Override
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    // Uri models cover content, file and resource schemes through their registered loaders.
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @Override
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @Override
  public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
    // The Integer is a raw or drawable resource id; the base also adds a signature tied to the
    // app's version, so a new build does not read an old cache entry.
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @SuppressWarnings({
    "deprecation",
    "CheckResult"
  })
  @Override
  public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
    // For a byte-array model, the base turns off disk caching and skips the memory cache unless
    // the caller already set these options.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("unchecked")
  @Override
  public GlideRequest<TranscodeType> clone() {
    // Object.clone keeps the runtime class, so the copy is a GlideRequest; later changes to the
    // copy leave this builder as it was.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
