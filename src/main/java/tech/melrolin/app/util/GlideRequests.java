/*
 * Request manager that hands out GlideRequest builders. as() is the single place where builders
 * are created, and the base class routes asBitmap, asGif, asDrawable, load, download and asFile
 * through it, which is what makes each cast here hold. Default options are stored only as
 * GlideOptions, because setRequestOptions wraps any other RequestOptions before passing it on. The
 * caller supplies the Lifecycle and tree node, and the base uses them to pause, resume and clear
 * the requests it started.
 */
package tech.melrolin.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * {@link RequestManager} that hands out {@link GlideRequest} builders and wraps default options
 * in {@link GlideOptions}.
 *
 * @see RequestManager
 * @see RequestOptions
 * @see GlideOptions
 * @see GlideRequest
 */
@SuppressWarnings({
  "WeakerAccess"
})
public class GlideRequests extends RequestManager {

  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                       @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @CheckResult
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(
      @NonNull Class<ResourceType> resourceClass) {
    // Each call makes a fresh builder bound to this manager, so its requests follow this manager's
    // lifecycle.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  /** @see RequestManager#applyDefaultRequestOptions(RequestOptions) */
  @SuppressWarnings("checkstyle:unchecked")
  @Override
  @NonNull
  @CheckResult
  public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // Merges into the current defaults rather than replacing them; synchronized so that concurrent
    // updates to the defaults are applied one at a time.
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }

  /** @see RequestManager#setDefaultRequestOptions(RequestOptions) */
  @SuppressWarnings("unchecked")
  @Override
  @NonNull
  public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // Replaces the current defaults and returns this manager for chaining.
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @NonNull
  @Override
  public GlideRequests addDefaultRequestListener(@Nullable RequestListener<Object> requestListener) {
    // The added listener is told about every request this manager starts, in addition to each
    // request's own listeners.
    return (GlideRequests) super.addDefaultRequestListener(requestListener);
  }

  @NonNull
  @Override
  public GlideRequest<Bitmap> asBitmap() {
    // The base builds this through as(Bitmap.class) and then applies bitmap decoding, so the
    // builder is a GlideRequest.
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @NonNull
  @Override
  public GlideRequest<GifDrawable> asGif() {
    // Same route with GifDrawable; a source that is not a GIF fails to load.
    return (GlideRequest<GifDrawable>) super.asGif();
  }

  @NonNull
  @Override
  public GlideRequest<Drawable> asDrawable() {
    // Default type for every load shortcut below.
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  /** @see RequestManager#load(Bitmap) */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
    // Each load shortcut is asDrawable().load(model) in the base, so the returned builder decodes
    // to a Drawable.
    return (GlideRequest<Drawable>) super.load(bitmap);
  }

  /** @see RequestManager#load(Drawable) */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
    return (GlideRequest<Drawable>) super.load(drawable);
  }

  /** @see RequestManager#load(String) */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  /** @see RequestManager#load(Uri) */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Uri uri) {
    return (GlideRequest<Drawable>) super.load(uri);
  }

  /** @see RequestManager#load(File) */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable File file) {
    return (GlideRequest<Drawable>) super.load(file);
  }

  /** @see RequestManager#load(Integer) */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  /** @see RequestManager#load(URL) */
  @Deprecated
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable URL url) {
    return (GlideRequest<Drawable>) super.load(url);
  }

  /** @see RequestManager#load(byte[]) */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable byte[] model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  /** @see RequestManager#load(Object) */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<Drawable> load(@Nullable Object model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  /** @see RequestManager#downloadOnly() */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> downloadOnly() {
    // Returns a File request that only fetches the source into the disk cache; load must still be
    // called to give it a model.
    return (GlideRequest<File>) super.downloadOnly();
  }

  /** @see RequestManager#download(Object) */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> download(Object model) {
    // Shortcut for downloadOnly().load(model).
    return (GlideRequest<File>) super.download(model);
  }

  /** @see RequestManager#asFile() */
  @NonNull
  @CheckResult
  @Override
  public GlideRequest<File> asFile() {
    // Also yields a File, but keeps the normal request options and only adds skipping the memory
    // cache.
    return (GlideRequest<File>) super.asFile();
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // Keeps the stored defaults of type GlideOptions: a plain RequestOptions carrying centerCrop
    // becomes a GlideOptions carrying centerCrop.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      // apply copies every setting of toSet onto a fresh GlideOptions, so the wrapper loses
      // nothing.
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }
}
