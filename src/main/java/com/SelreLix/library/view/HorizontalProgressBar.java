/*
 * Shows progress in an ImageView by wrapping the progress drawable in a ClipDrawable and setting
 * the image level from progress divided by max. The drawable id and max come from XML attributes
 * in init, or from setProgressDrawable and setMax afterwards.
 */
package com.selrelix.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.selrelix.library.R;

/**
 * Horizontal progressbar that uses different images for background and progress image
 */
public class HorizontalProgressBar extends ImageView {
    /**
     * Becomes 100 by default only when the view is inflated with attributes; the single-Context
     * constructor leaves it at 0 until setMax is called.
     */
    private int max;
    /**
     * Kept only for getProgress; the visible state is the drawable's level.
     */
    private int progress;
    protected int progressId;

    public HorizontalProgressBar(final Context context) {
        super(context);
        init(context, null, 0);
    }

    public HorizontalProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HorizontalProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Does not refresh the displayed level; call setProgress again to apply the new max.
     */
    public void setMax(final int max) {
        this.max = max;
    }

    public void setProgress(final int progress) {
        this.progress = progress;

        // Scales to the ClipDrawable level range of 0 to 10000, for example progress 25 of max 100
        // gives 0.25 * 10000 = 2500, showing the left quarter.
        int level = (int) ((double) progress / (double) max * 10000);
        setImageLevel(level);
    }

    /**
     * The new drawable starts at level 0 even though the stored progress is unchanged.
     */
    public void setProgressDrawable(final int id) {
        progressId = id;
        initProgress();
    }

    protected void initProgress() {
        // An id of 0 means no progress image, and the current image is left untouched.
        if (progressId == 0) {
            return;
        }

        // Clip horizontally from the left edge
        Drawable progress = getResources().getDrawable(progressId);
        progress = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progress.setLevel(0);
        setImageDrawable(progress);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        // The layout editor preview skips the scale type, attribute reading and drawable setup.
        if (this.isInEditMode()) {
            return;
        }

        // FIT_XY stretches the clipped drawable to fill the view's bounds.
        setScaleType(ImageView.ScaleType.FIT_XY);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar);
            progressId = a.getResourceId(R.styleable.HorizontalProgressBar_progressImage, 0);
            max = a.getInteger(R.styleable.HorizontalProgressBar_max, 100);
            a.recycle();
        }

        initProgress();
    }
}
