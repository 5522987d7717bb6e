/*
 * Produces greyed-out drawables by one of two routes. newGreyedOutDrawable prefers a mutated copy
 * with a zero-saturation filter and half alpha. For a drawable without a constant state it builds
 * the wrapper instead. The wrapper forwards bounds, size and padding to the wrapped drawable and
 * applies grey and alpha only when compositing its layer in draw.
 */
package com.selrelix.library.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The look of a disabled control: a drawable drawn without colour and half transparent.
 * As a Drawable it wraps a drawable that cannot be copied and draws it through its own paint, so
 * the wrapped one keeps its look and can be shown again as it was.
 */
public class GreyedOutDrawable extends Drawable {

	private static final int ALPHA = 128;

	private final Drawable drawable;
	private final Paint paint = new Paint();

	/**
	 * A greyed-out look of drawable, or null for null. The given drawable is not changed: the
	 * result is a mutated copy, or, for a drawable that cannot be copied, a GreyedOutDrawable
	 * drawing it.
	 */
	public static Drawable newGreyedOutDrawable(final Drawable drawable) {
		if (drawable == null) return null;
		// Filtering this drawable directly would change the caller's own drawable, so it is
		// wrapped instead.
		if (drawable.getConstantState() == null) return new GreyedOutDrawable(drawable);
		final Drawable copy = drawable.getConstantState().newDrawable().mutate();
		copy.setColorFilter(greyFilter());
		copy.setAlpha(ALPHA);
		return copy;
	}

	private static ColorFilter greyFilter() {
		final ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0);
		return new ColorMatrixColorFilter(grey);
	}

	private GreyedOutDrawable(final Drawable drawable) {
		this.drawable = drawable;
		paint.setColorFilter(greyFilter());
		paint.setAlpha(ALPHA);
		// Starts at the wrapped drawable's bounds; later bounds reach it through onBoundsChange.
		setBounds(drawable.getBounds());
	}

	@Override
	public void draw(final Canvas canvas) {
		final Rect bounds = getBounds();
		if (bounds.isEmpty()) return;
		// The wrapped drawable paints into an offscreen layer, and restoring composites that layer
		// through paint, which adds the grey and the alpha.
		final int save = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
		drawable.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	protected void onBoundsChange(final Rect bounds) {
		drawable.setBounds(bounds);
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}

	@Override
	public boolean getPadding(final Rect padding) {
		return drawable.getPadding(padding);
	}

	@Override
	public void setAlpha(final int alpha) {
		// Scales the caller's alpha onto the half-transparent base: 255 gives 128 and 128 gives
		// 64.
		paint.setAlpha(alpha * ALPHA / 255);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(final ColorFilter colorFilter) {
		// The grey filter is what this drawable is for, so another filter is not taken.
	}

	@Override
	public int getOpacity() {
		// Always translucent because of the half alpha.
		return PixelFormat.TRANSLUCENT;
	}
}
