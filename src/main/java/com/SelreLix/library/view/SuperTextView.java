package com.selrelix.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrelix.library.R;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.Density;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.UIUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.math3.util.FastMath;

/**
 * A customized textview to fit the library needs, using this class will provide the following features:<br/>
 * - font loading from a resource <br/>
 * 
 * -set text size using resources (for better handling of different sizes) <br/>
 * 
 * -auto resize the text to fit the available view space <br/>
 * 
 * -return the number of max lines displayed in this view, which is equal to the max lines definition, if not defined by xml - then 1.
 */
public class SuperTextView extends TextView {

  /**
   * Resizes the text of the given view so that it fits the available space.
   * 
   * @param textView
   *          the text view desired to be that size
   * @param viewWidth
   *          the final view width for this textview, if below 1 it is taken from the view
   * @param maxTextSize
   *          if 0 - will start from the largest default size
   * @param minTextSize
   *          the smallest size allowed, never below 3dp
   * 
   */
  public static void resizeTextToFit(final TextView textView, int viewWidth, final float maxTextSize, final float minTextSize) {

    if (textView == null || textView.getLayoutParams() == null) {
      return;
    }

    if (textView.getText().toString().isEmpty()) {
      return;
    }

    if (viewWidth < 1) {
      // Uses the largest of the current, layout and measured widths. Layout constants such as
      // MATCH_PARENT are negative and lose to any real width.
      viewWidth = NumberUtils.max(textView.getWidth(), textView.getLayoutParams().width, UIUtils.getViewMeasures(textView).getWidth());

      if (viewWidth < 1) {
        return;
      }

    }

    float targetWidth = (float) viewWidth - (textView.getPaddingLeft() + textView.getPaddingRight());
    final int viewHeight = NumberUtils.max(textView.getHeight(), textView.getLayoutParams().height, UIUtils.getViewMeasures(textView)
      .getHeight())
      - (textView.getPaddingTop() + textView.getPaddingBottom());
    final float minSize = Density.dp(3);

    // If less than 3dp of width is left after padding, there is nothing to fit.
    if (targetWidth <= minSize) {
      return;
    }

    // The search runs up to the given max, or up to 100dp when the max is 0. Both ends are at
    // least 3dp.
    float hi = maxTextSize == 0 ? Density.dp(100) : FastMath.max(maxTextSize, minSize);
    float lo = FastMath.max(minTextSize, minSize);

    // The search stops when the range is within half a pixel. lo is the largest tried size that
    // fitted, or the lower bound if none did.
    final float threshold = 0.5F; // How close we have to be
    final Paint paint = new Paint();
    final Rect bounds = new Rect();

    paint.set(textView.getPaint());
    final String text = textView.getText().toString();

    // binary search for the largest size that still fits
    while (hi - lo > threshold) {
      final float size = (hi + lo) / 2;

      paint.setTextSize(size);

      boolean higher = false;

      // Multi-line checks use the line count laid out before resizing and compare the estimated
      // block height with the available height. Otherwise the whole text must fit on one line.
      if (textView.getLineCount() > 1 && AndroidUtils.compatGetMaxLines(textView) > 1) {
        higher = SuperTextView.getHeightOfMultiLineText(text, targetWidth, bounds, paint, size) > viewHeight;
      } else {
        higher = paint.measureText(text) >= targetWidth;
      }

      if (higher) {
        hi = size;
      } else {
        lo = size;
      }
    }

    // The result is applied in pixels.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
  }

  /**
   * Estimates the height of text wrapped at mWidth. For example, 3 lines with a "Yy" box 20px high
   * give spacing (3-1)*20*0.25 = 10 and a height of floor(3*20+10) = 70. A character wider than
   * mWidth takes a line of its own.
   */
  private static int getHeightOfMultiLineText(final String text, final float mWidth, final Rect bounds, final Paint paint, final float lo) {
    int lines = 0;

    int pos = 0;
    while (pos < text.length()) {
      pos += Math.max(1, paint.breakText(text, pos, text.length(), true, mWidth, null));
      ++lines;
    }

    bounds.setEmpty();
    // bounds contain the bounding box of a single line of text
    paint.getTextBounds("Yy", 0, 2, bounds);

    final double mLineSpaceRatio = 0.25;
    final double spacing = Math.max(0.0, (lines - 1) * bounds.height() * mLineSpaceRatio);

    return (int) Math.floor(lines * bounds.height() + spacing);
  }

  private boolean autoResizeToFit = false;

  private boolean autoSpan = true;

  private float maxTextSize = 0, minTextSize = 0;

  private int maxlines, viewWidth;

  public SuperTextView(final Context context) {
    super(context);
    this.init(context, null, 0);
  }

  public SuperTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.init(context, attrs, 0);
  }

  public SuperTextView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    this.init(context, attrs, defStyle);
  }

  // the max lines set on this view
  public int maxLines() {
    return this.maxlines;
  }

  /**
   * in order for this method to take into affect - the view needs to update with new dimensions. for performance reasons, when new
   * width|height measures requested, the text |may| be resized
   * <p/>
   * Only invoke this method if necessary, this method may result heavy performance of the on going operation
   */
  public void resizeToFit() {

    if (this.isInEditMode()) {
      return;
    }

    SuperTextView.resizeTextToFit(this, this.viewWidth, this.maxTextSize, this.minTextSize);
  }

  /**
   * Set true in order for the textview to auto resize to fit the width of the view
   * <p/>
   * Then set the min and max text sizes
   * 
   * @param autoResizeToFit
   */
  public void setAutoResizeToFit(final boolean autoResizeToFit) {
    this.autoResizeToFit = autoResizeToFit;
  }

  /**
   * When enabled, text set on this view is replaced by the result of {@link UIUtils#setSpanAutoTokens(CharSequence)} if that differs.
   */
  public void setAutoSpanWithTokens(final boolean flag) {
    this.autoSpan = flag;
  }

  @Override
  public void setLayoutParams(final ViewGroup.LayoutParams params) {
    if (params == null) {
      return;
    }
    super.setLayoutParams(params);
    // MATCH_PARENT and WRAP_CONTENT store 0, so the width is read from the view when resizing.
    this.viewWidth = params.width > 0 ? params.width : 0;
  }

  @Override
  public void setMaxLines(final int maxlines) {
    this.maxlines = maxlines;
    super.setMaxLines(maxlines);
  }

  /**
   * The largest text size used when resizing the text to fit, defaults to the initial text size
   * 
   * @param size
   */
  public void setMaxTextSize(final float size) {
    this.maxTextSize = size;
  }

  /**
   * The smallest text size used when resizing the text to fit
   * 
   * @param size
   */
  public void setMinTextSize(final float size) {
    this.minTextSize = size;
  }

  @Override
  public void setTextSize(final float size) {
    // Unlike TextView, a bare size here is taken as pixels, not scaled pixels.
    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
  }

  /**
   * will automatically set the appropriate size for this device for this dimens resources
   * 
   * @param dimenRes
   */
  public void setTextSizeRes(final int dimenRes) {
    // The pixel size is multiplied by Config's density difference ratio and then applied as
    // pixels.
    this.setTextSize(this.getResources().getDimensionPixelSize(dimenRes) * Config.getDensity().getDifferenceRatio());
  }

  @Override
  public void setTypeface(final Typeface tf) {
    super.setTypeface(tf);
    if (this.autoResizeToFit) {
      this.resizeToFit();
    }
  }

  @Override
  public void setTypeface(final Typeface tf, final int style) {
    super.setTypeface(tf, style);
    if (this.autoResizeToFit) {
      this.resizeToFit();
    }
  }

  /**
   * generate the Typeface and than use the setTypeface()
   * 
   * @param resID
   */
  public void setTypefaceFromRes(final int resID) {
    this.setTypeface(AndroidUtils.getTypfaceFromRes(resID));
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    if (this.autoResizeToFit) {
      this.resizeToFit();
    }
  }

  @Override
  protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.viewWidth = w;

    if (this.autoResizeToFit) {
      this.resizeToFit();
    }
  }

  @Override
  protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);

    // setText calls back into this method. The loop ends once setSpanAutoTokens returns text equal
    // to its input.
    if (this.autoSpan) {
      final CharSequence adjustedText = UIUtils.setSpanAutoTokens(text);
      if (!StringUtils.equals(text, adjustedText)) {
        this.setText(adjustedText);
      }
    }
    if (this.autoResizeToFit) {
      this.resizeToFit();
    }
  }

  private void init(final Context context, final AttributeSet attrs, final int defStyle) {
    // initialize all other custom properties
    int fontRes = 0;
    int maxLines = 1; // defaults to a single line

    if (attrs != null) {
      final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);

      try {
        maxLines = a.getInt(R.styleable.SuperTextView_android_maxLines, 1);
        fontRes = a.getResourceId(R.styleable.SuperTextView_font, 0);
        this.autoResizeToFit = a.getBoolean(R.styleable.SuperTextView_autoResize, false);
      } catch (final Exception e) {

      }

      a.recycle();
    }

    // Applied before the edit-mode return so the layout preview honours it.
    this.setMaxLines(maxLines);

    if (this.isInEditMode()) {
      return;
    }

    if (fontRes != 0) {
      this.setTypefaceFromRes(fontRes);
    }

    // Resizing starts from the inflated text size unless setMaxTextSize changes it. A value of 0
    // makes it start from 100dp.
    this.maxTextSize = this.getTextSize();

    if (this.getText() != null && this.getText().length() > 0) {
      // Text from XML is set inside the superclass constructor. That runs before this class's
      // field initialisers, so autoSpan and autoResizeToFit still read false then. The span and
      // resize handling is replayed here.
      this.onTextChanged(this.getText(), 0, 0, this.getText().length());
    }

  }
}
