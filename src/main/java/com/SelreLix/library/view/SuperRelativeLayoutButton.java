/*
 * A RelativeLayout that acts as a button. Its background is wrapped in a state drawable and kept
 * in background. A SimpleStateDrawable is used when a separate pressed image is given, otherwise a
 * DimStateDrawable. When disabled, the background is swapped for a greyed-out copy; when checked,
 * for the drawable matching the checked state. init reads the optional pressed attribute and wraps
 * any background set in XML.
 */
package com.selrelix.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrelix.library.R;
import com.selrelix.library.view.button.SuperButtonInterface;
import com.selrelix.library.view.drawable.DimStateDrawable;
import com.selrelix.library.view.drawable.GreyedOutDrawable;
import com.selrelix.library.view.drawable.SimpleStateDrawable;

public class SuperRelativeLayoutButton extends RelativeLayout implements SuperButtonInterface {

  /**
   * Simple state change Drawable for our enabled, disabled color and pressed images
   */
  private StateListDrawable background;

  /**
   * Greying on disable is on by default; checked starts false.
   */
  private boolean autoGrayout = true, checked;

  public SuperRelativeLayoutButton(final Context context) {
    super(context);
    this.init(context, null, 0);
  }

  public SuperRelativeLayoutButton(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.init(context, attrs, 0);
  }

  public SuperRelativeLayoutButton(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    this.init(context, attrs, defStyle);
  }

  @Override
  public void init(final Context context, final AttributeSet attrs, final int defStyle) {
    // A minimum size of 1 px in each direction.
    this.setMinimumHeight(1);
    this.setMinimumWidth(1);

    if (this.isInEditMode()) {
      return;
    }

    final int pressedIMG;

    // get the pressedIMG from the attributes
    if (attrs != null) {
      final TypedArray a = this.getResources().obtainAttributes(attrs, R.styleable.SuperRelativeLayoutButton);

      int pressedIMGTEMP = 0;
      // Any failure reading the attribute leaves 0, so the dimmed background is used instead.
      try {
        pressedIMGTEMP = a.getResourceId(R.styleable.SuperRelativeLayoutButton_pressed, 0);
      } catch (final Exception e) {
        // nothing to do
      }
      pressedIMG = pressedIMGTEMP;
      // The TypedArray is recycled once the id has been read.
      a.recycle();

    } else {
      pressedIMG = 0;
    }

    // An explicit FOCUS_BLOCK_DESCENDANTS is kept. Otherwise the layout takes focus before its
    // children.
    if (this.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
      this.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    // Without an XML background, background stays null until a setPressed method is called, and
    // setEnabled skips greying.
    if (this.getBackground() != null) {
      if (pressedIMG != 0) {
        this.setPressedCustomBackground(this.getBackground(), this.getResources().getDrawable(pressedIMG));
      } else {
        this.setPressedDimmedBackground(this.getBackground());
      }

    }
  }

  @Override
  public boolean isChecked() {
    return this.checked;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @SuppressWarnings("deprecation")
  public final void setBackground(final Drawable d) {
    // Before Jelly Bean only setBackgroundDrawable exists.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      super.setBackgroundDrawable(d);
    } else {
      super.setBackground(d);
    }
  }

  @Override
  public void setChecked(final boolean flag) {
    this.checked = flag;
    if (this.checked) {
      // Checked shows the state drawable's current frame as a fixed drawable. Unchecked clears the
      // state and restores the full state list.
      this.background.setState(new int[] { android.R.attr.state_checked });
      this.setBackground(this.background.getCurrent());
    } else {
      this.background.setState(new int[0]);
      this.setBackground(this.background);
    }
  }

  @Override
  public void setEnabled(final boolean flag) {
    super.setEnabled(flag);

    // With greying off, disabling leaves the background as it is.
    if (!this.autoGrayout) {
      return;
    }

    if (this.background == null) {
      return;
    }

    if (!flag) {
      // Each disable creates a new greyed-out copy of the state drawable; enabling restores the
      // original.
      this.setBackground(GreyedOutDrawable.newGreyedOutDrawable(this.background));
    } else {
      this.setBackground(this.background);
    }
  }

  @Override
  public void setGrayoutOnDisabled(final boolean autoGrayout) {
    this.autoGrayout = autoGrayout;
  }

  @Override
  public void setPressedCustomBackground(final Drawable normal, final Drawable pressed) {
    this.background = new SimpleStateDrawable(normal, pressed);
    this.setBackground(this.background);
  }

  @Override
  public void setPressedCustomBackground(final int normalIMG, final int pressedIMG) {
    // If either id is 0, the call is ignored and the current background is kept.
    if (normalIMG != 0 && pressedIMG != 0) {
      this.background = new SimpleStateDrawable(this.getResources().getDrawable(normalIMG), this.getResources().getDrawable(pressedIMG));
      this.setBackground(this.background);
    }
  }

  @Override
  public void setPressedDimmedBackground(final Drawable background) {
    this.background = new DimStateDrawable(background);
    this.setBackground(this.background);
  }

  @Override
  public void setPressedDimmedBackground(final int resource) {
    // A resource of 0 leaves the background unchanged.
    if (resource == 0) {
      return;
    }

    this.background = new DimStateDrawable(this.getResources().getDrawable(resource));
    this.setBackground(this.background);
  }

  /**
   * Has no effect on this layout.
   */
  @Override
  @Deprecated
  public void setAutoSpan(final boolean autoSpan) {}

  /**
   * This layout has no line limit, so this is always zero.
   */
  @Override
  public int maxLines() {
    return 0;
  }

}
