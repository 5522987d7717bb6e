/*
 * Extends RectF with integer size accessors, plus rotation and scaling that return new rectangles
 * and leave the receiver unchanged. Both transforms work about the origin and return the
 * axis-aligned bounds of the mapped rectangle.
 */
package com.selrelix.library.model;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import org.apache.commons.lang3.text.StrBuilder;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

public final class DimensionsRect extends RectF {

    public DimensionsRect() {
		super();
	}

	public DimensionsRect(final DimensionsRect src) {
		super(src);
	}

	public DimensionsRect(final int width, final int height) {
		super(0, 0, width, height);
	}

    public DimensionsRect(final Rect src) {
        super(src);
    }

    public DimensionsRect(final RectF src) {
        super(src);
    }

    public DimensionsRect(final Vector2D origin, final int width, final int height) {
	    super((float)origin.getX(), (float) origin.getY(), (float)(origin.getX()+width), (float)(origin.getY()+height));
	}

	/**
	 * Both sides are truncated to int before they are compared, so a side 2.9 wide counts as 2.
	 */
	public int getBigSide() {
		return Math.max(getWidth(), getHeight());
	}

	public int getHeight() {
		return (int)height();
	}

	/**
	 * Ratio of the long side to the short side, e.g. 1920 by 1080 gives about 1.78. A zero short
	 * side gives Infinity, or NaN when both sides are zero.
	 */
	public double getScale() {
		final double scaleW = getBigSide();
		final double scaleH = getSmallSide();
		return scaleW/scaleH;
	}

	public int getSmallSide() {
		return Math.min(getWidth(), getHeight());
	}

    public int getWidth() {
        return (int)width();
    }

    /**
     * Degrees are first normalised into the range 0 to 360, so -90 becomes 270; rotating (0,0,4,2)
     * by 90 gives (-2,0,0,4).
     */
    public DimensionsRect rotate(double degrees) {
        degrees %= 360;
        if (degrees < 0) degrees += 360;
	    final DimensionsRect result = new DimensionsRect(this);
        final Matrix matrix = new Matrix();
        matrix.postRotate((float)degrees);
        matrix.mapRect(result);
        return result;
    }

	public Rect round() {
	    final Rect result = new Rect();
	    round(result);
	    return result;
	}

    /**
     * Scales about the origin, so (1,1,3,3) scaled by 2 and 2 becomes (2,2,6,6).
     */
    public DimensionsRect scale(final double scaleW, final double scaleH) {
        final DimensionsRect result = new DimensionsRect(this);
        final Matrix matrix = new Matrix();
        matrix.postScale((float)scaleW, (float)scaleH);
        matrix.mapRect(result);
        return result;
    }

    public String toStr() {
        final StrBuilder result = new StrBuilder();
        result.append("(").append(getWidth()).append(",").append(getHeight()).append(")");
        return result.toString();
    }
}
