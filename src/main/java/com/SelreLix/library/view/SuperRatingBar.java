/*
 * A horizontal LinearLayout holding max SuperRadioButtons with ids 1 to max. Touching a star rates
 * up to that star's id. rate checks every child whose id is at most the rating. constructStars
 * rebuilds the children whenever max or the star images change, and it resets the rating to max.
 */
package com.selrelix.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.selrelix.library.model.Density;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.button.SuperRadioButton;

public class SuperRatingBar extends LinearLayout {

  /**
   * Returns false so the button still handles the touch. rate runs on every touch event, not only
   * on release.
   */
  private final View.OnTouchListener listener = new View.OnTouchListener() {

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
      // A star's id is its 1-based position.
      SuperRatingBar.this.rate(v.getId());
      return false;
    }
  };

  private int max = 5, rating = 5;

  private int resOff = android.R.drawable.star_off, resOn = android.R.drawable.star_on;

  public SuperRatingBar(final Context context) {
    super(context);
    this.init(context, null, 0);
  }

  public SuperRatingBar(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.init(context, attrs, 0);
  }

  public SuperRatingBar(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    this.init(context, attrs, defStyle);
  }

  public int getMax() {
    return this.max;
  }

  public int getRating() {
    return this.rating;
  }

  public void rate(int rating) {
    // Clamps to 0..max. With max 5, rate(7) gives 5 and rate(-2) gives 0, which unchecks every
    // star.
    rating = Math.max(Math.min(rating, this.max), 0);
    this.rating = rating;

    // Every child is cast to CompoundButton, so only the star buttons may be children.
    for (int x = 0; x < this.getChildCount(); x++) {
      ((CompoundButton) this.getChildAt(x)).setChecked(this.getChildAt(x).getId() <= rating);
    }
  }

  public void setMax(final int max) {
    // An unchanged max skips the rebuild and keeps the current rating.
    if (this.max == max) {
      return;
    }

    this.max = max;
    this.constructStars();
  }

  public void setStars(final int resOff, final int resOn) {
    if (resOff == this.resOff && resOn == this.resOn) {
      return;
    }
    this.resOff = resOff;
    this.resOn = resOn;
    this.constructStars();
  }

  private void constructStars() {
    UIUtils.unbind(this);

    this.removeAllViews();
    for (int x = 1; x <= this.max; x++) {
      final SuperRadioButton button = new SuperRadioButton(this.getContext());
      button.setPressedCustomBackground(this.resOff, this.resOn);
      final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      params.rightMargin = Density.dp(2);
      params.leftMargin = Density.dp(2);
      button.setLayoutParams(params);
      button.setPadding(0, 0, Density.dp(3), 0);
      // This id is what rate compares against, so it must match the star's position.
      button.setId(x);
      button.setOnTouchListener(this.listener);
      this.addView(button, x - 1);
    }
    this.invalidate();

    // Any earlier rating is lost: the new stars all start checked.
    this.rate(this.max);
  }

  private void init(final Context context, final AttributeSet attrs, final int defStyle) {
    this.setGravity(Gravity.CENTER);
    this.setOrientation(LinearLayout.HORIZONTAL);
    this.constructStars();
  }

}
