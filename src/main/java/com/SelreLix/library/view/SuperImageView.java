/*
 * A FrameLayout that stacks an indeterminate ProgressBar under a RoundedImageView and loads images
 * by URL through the shared ImageLoader. setImageUrl stores the URL as the image's tag, hides the
 * image, shows the spinner and starts an asynchronous load. The anonymous listener later shows
 * either the bitmap or the failure state, but only when the tag still equals the loaded URL and
 * the view matches the one recorded at load start. A result for a replaced URL is therefore
 * dropped. The direct setters for bitmap, drawable and resource also overwrite the tag. clean
 * removes the tagged URL from the loader's disc and memory caches.
 */
package com.selrelix.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selrelix.library.model.web.OnComplete;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;

/**
 * To be used as a simple image view, which will try to get an image from external storage (a.k.a. cache) first and if fails, than load from
 * the internet cache or net, by url usage this view can automatically perform all the actions required to load the, potentially massive,
 * images.
 * 
 */
public class SuperImageView extends FrameLayout {

  /**
   * Gets true after a loaded bitmap is shown and false after a failure is applied, and only for
   * results that still match the current tag.
   */
  public static interface SuperImageViewListener extends OnComplete<Boolean> {}

  /**
   * A single static instance shared by every view, centering the spinner both ways.
   */
  private final static FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

  private boolean fadeIn;

  private RoundedImageView image;

  /**
   * The target decode size passed to the loader. setImageUrl computes it once, from the current
   * size, when it is still null; each setLayoutParams call replaces it.
   */
  private ImageSize imageSize;

  private final ImageLoadingListener listener = new ImageLoadingListener() {

    // The view from the most recent onLoadingStarted. The listener is shared by every load, so a
    // result whose view differs from the latest started one is ignored.
    private View view;

    @Override
    public void onLoadingCancelled(final String s, final View view) {}

    @Override
    public void onLoadingComplete(final String url, final View view, final Bitmap bmp) {

      // image is null only when init returned early in edit mode.
      if (SuperImageView.this.image == null) {
        this.view = null;
        return;
      }

      // Example: setImageUrl("a") and then setImageUrl("b") before "a" finishes leaves the tag as
      // "b", so the completion for "a" fails this check and is dropped.
      if (this.view == view && StringUtils.equalsIgnoreCase(ObjectUtils.toString(SuperImageView.this.image.getTag()), url)) {
        SuperImageView.this.image.setImageBitmap(bmp);
        SuperImageView.this.image.setVisibility(View.VISIBLE);
        SuperImageView.this.spinner.setVisibility(View.GONE);

        // When enabled, a 300 ms decelerating alpha animation from 0 to 1 runs.
        if (SuperImageView.this.fadeIn) {
          final AlphaAnimation in = new AlphaAnimation(0f, 1f);
          in.setDuration(300);
          in.setInterpolator(new DecelerateInterpolator());
          SuperImageView.this.image.startAnimation(in);
        }

        if (SuperImageView.this.customListener != null) {
          SuperImageView.this.customListener.complete(true);
        }

      }
    }

    @Override
    public void onLoadingFailed(final String url, final View view, final FailReason failReason) {

      if (SuperImageView.this.image == null) {
        this.view = null;
        return;
      }

      if (this.view == view && StringUtils.equalsIgnoreCase(ObjectUtils.toString(SuperImageView.this.image.getTag()), url)) {
        // The image is cleared before the listener runs, so the listener sees an empty image; the
        // fallback resource is applied only afterwards.
        SuperImageView.this.image.setImageDrawable(null);
        SuperImageView.this.image.setVisibility(View.VISIBLE);
        SuperImageView.this.spinner.setVisibility(View.GONE);

        if (SuperImageView.this.customListener != null) {
          SuperImageView.this.customListener.complete(false);
        }

        // A value of 0 or below means there is no fallback. The tag stays at the failed URL, so a
        // repeat setImageUrl with that URL returns early.
        if (SuperImageView.this.onFailImage > 0) {
          SuperImageView.this.image.setImageResource(SuperImageView.this.onFailImage);
        }

      }
    }

    @Override
    public void onLoadingStarted(final String s, final View view) {
      // Recorded so the completion and failure callbacks can match their view against it.
      this.view = view;
    }
  };

  private SuperImageViewListener customListener;

  private int onFailImage;

  private ProgressBar spinner;

  public SuperImageView(final Context context) {
    super(context);
    this.init(context, null, 0);
  }

  public SuperImageView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.init(context, attrs, 0);
  }

  public SuperImageView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    this.init(context, attrs, defStyle);
  }

  /**
   * Uses the current tag as the cache key. It then clears both drawable and tag, so a later
   * setImageUrl with the same URL loads again instead of being ignored.
   */
  public void clean() {
    if (this.image == null) {
      return;
    }

    // remove it from cache only if the ImageLoader was initialized
    if (ImageLoader.getInstance().isInited()) {
      DiscCacheUtil.removeFromCache(ObjectUtils.toString(this.image.getTag()), ImageLoader.getInstance().getDiscCache());
      MemoryCacheUtil.removeFromCache(ObjectUtils.toString(this.image.getTag()), ImageLoader.getInstance().getMemoryCache());
    }

    this.image.setImageDrawable(null);
    this.image.setTag(null);
  }

  public void clean(final File image) {
    if (this.image == null) {
      return;
    }
    // Builds the same file URI string that setImageFile uses, so the cache entries from a file
    // load are the ones removed.
    this.image.setTag(Uri.fromFile(image).toString());
    this.clean();
  }

  public void clean(final String url) {
    if (this.image == null) {
      return;
    }
    this.image.setTag(url);
    this.clean();
  }

  public RoundedImageView getImage() {
    return this.image;
  }

  /**
   * A fadein animation before showing the loaded image
   * <p/>
   * Defaults to false
   * 
   * @param fadeInAfterLoad
   */
  public void setFadeIn(final boolean fadeInAfterLoad) {
    this.fadeIn = fadeInAfterLoad;
  }

  public void setImageBitmap(final Bitmap img) {
    // Tagging with the bitmap's string form makes any pending URL result fail the listener's tag
    // check and be dropped.
    this.image.setTag(ObjectUtils.toString(img));
    this.image.setImageBitmap(img);
    this.spinner.setVisibility(View.GONE);
    this.image.setVisibility(View.VISIBLE);
  }

  public void setImageDrawable(final Drawable drawable) {
    this.image.setTag(ObjectUtils.toString(drawable));
    this.image.setImageDrawable(drawable);
    this.spinner.setVisibility(View.GONE);
    this.image.setVisibility(View.VISIBLE);
  }

  public void setImageFile(final File image) {
    // Uri.fromFile yields a file URI, and the loader treats it like any other URL.
    this.setImageUrl(Uri.fromFile(image).toString());
  }

  public void setImageResource(final int resId) {
    // The resource id is tagged as its decimal string.
    this.image.setTag(String.valueOf(resId));
    this.image.setImageResource(resId);
    this.spinner.setVisibility(View.GONE);
    this.image.setVisibility(View.VISIBLE);
  }

  public void setImageUrl(final String imageUrl) {
    // A null URL clears the image through setImageDrawable, which also resets the tag.
    if (imageUrl == null) {
      this.setImageDrawable(null);
      return;
    }

    if (StringUtils.isBlank(imageUrl)) {
      // A blank URL without a fallback changes nothing: the tag is kept, so a pending load can
      // still complete.
      if (this.onFailImage > 0) {
        this.setImageResource(this.onFailImage);
      }
      return;
    }

    // an url equal to the current one is ignored
    if (StringUtils.equalsIgnoreCase(ObjectUtils.toString(this.image.getTag()), imageUrl)) {
      return;
    }

    // The tag is set before the load starts, because the listener's checks compare against it.
    this.image.setTag(imageUrl);
    // Hidden behind the spinner until the listener shows the bitmap or the failure state.
    this.image.setVisibility(View.GONE);
    this.spinner.setVisibility(View.VISIBLE);

    if (this.imageSize == null) {
      this.imageSize = ImageSizeUtils.defineTargetSizeForView(this.image, this.getWidth(), this.getHeight());
    }

    // Returns at once; the outcome arrives through listener.
    ImageLoader.getInstance().loadImage(imageUrl, this.imageSize, this.listener);
  }

  @Override
  public void setLayoutParams(final ViewGroup.LayoutParams params) {
    // Null params are ignored entirely.
    if (params == null) {
      return;
    }
    super.setLayoutParams(params);

    // In edit mode image is null, so nothing more can be done.
    if (this.isInEditMode()) {
      return;
    }

    // Only an image without FrameLayout params gets them, copied from this view's width and height
    // and centered.
    if (!(this.image.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
      this.image.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
    }

    this.imageSize = ImageSizeUtils.defineTargetSizeForView(this.image, params.width, params.height);
  }

  public void setListener(final SuperImageViewListener listener) {
    this.customListener = listener;
  }

  public void setOnFailedImageResource(final int resID) {
    this.onFailImage = resID;
  }

  /**
   * Edit mode returns early, leaving image and spinner null.
   */
  private void init(final Context context, final AttributeSet attrs, final int defStyle) {
    if (this.isInEditMode()) {
      return;
    }

    // The attributes are passed on, so XML attributes also apply to the inner image.
    this.image = new RoundedImageView(context, attrs, defStyle);

    this.spinner = new ProgressBar(context);
    this.spinner.setIndeterminate(true);
    this.spinner.setVisibility(View.GONE);
    this.spinner.setLayoutParams(SuperImageView.spinnerParams);

    // first add the spinner, so the image is stacked on top
    this.addView(this.spinner);
    this.addView(this.image);

    this.image.setTag(null);
  }

}
