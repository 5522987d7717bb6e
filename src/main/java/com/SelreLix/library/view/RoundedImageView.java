/*
 * An ImageView subclass that adds nothing to its parent's behaviour.
 */
package com.selrelix.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image inside SuperImageView. It takes that view's own attributes, so XML settings such as
 * android:src and android:scaleType reach the image. No rounding is set by any caller, so it draws
 * like a plain ImageView.
 */
public class RoundedImageView extends ImageView {

  /**
   * The only constructor: attrs and defStyle are passed straight to ImageView.
   */
  public RoundedImageView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }
}
