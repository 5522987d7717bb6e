/*
 * Shows a bitmap under a matrix made of two parts. baseMatrix fits the bitmap into the view and is
 * rebuilt on every layout; suppMatrix holds later moves made by center. Every change goes through
 * applyMatrix, which passes the combined matrix to the image and to each HighlightView, so a
 * highlight's screen position follows the picture. Only a focused highlight takes touches:
 * ACTION_DOWN picks the highlight and edge with getHit, ACTION_MOVE feeds each finger step to
 * handleMotion, and UP or CANCEL drops the grip.
 */
package com.selrelix.library.controller.activity.crop.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The crop screen's image. The bitmap is fitted and centred in the view (the base matrix); a
 * second matrix holds any move of the picture on top of that. The highlights are drawn over the
 * image, and touching the focused one moves or resizes it.
 */
public class CropImageView extends ImageView {

	public final ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

	private final Matrix baseMatrix = new Matrix();
	/**
	 * Extra transform applied after baseMatrix. It is kept across layouts and is cleared only when
	 * setImageBitmapResetBase is asked to reset it.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Reused object that displayMatrix() refills with base followed by supp on each call, rather
	 * than allocating a new matrix.
	 */
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];

	private Bitmap bitmap;

	private HighlightView motionHighlight;
	private int motionEdge = HighlightView.GROW_NONE;
	private float lastX, lastY;

	public CropImageView(final Context context, final ViewGroup.LayoutParams params) {
		super(context);
		setLayoutParams(params);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows bitmap fitted and centred in the view. With resetSupp any earlier move is dropped.
	 * Before the view has a size, the fitting waits for the layout.
	 */
	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
		this.bitmap = bitmap;
		super.setImageBitmap(bitmap);
		if (resetSupp) suppMatrix.reset();
		// With no view size yet, updateBaseMatrix leaves the base as identity, and onLayout redoes
		// the fit once the view has a size.
		updateBaseMatrix();
		applyMatrix();
	}

	/**
	 * The zoom on top of the fitted image; 1 when not zoomed.
	 */
	public float getScale() {
		suppMatrix.getValues(values);
		// This class only resets or translates suppMatrix, so through its own calls the answer
		// stays 1.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Moves the picture so that along each asked axis it is centred when smaller than the view,
	 * and leaves no empty edge when larger.
	 */
	public void center(final boolean horizontal, final boolean vertical) {
		// Without a bitmap or a view size there is nothing to map, so nothing moves.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
		final RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		displayMatrix().mapRect(rect);
		// Example: view width 1000 and picture mapped to 100..700 (600 wide) give dx = (1000 -
		// 600) / 2 - 100 = 100, which puts the picture at 200..800.
		final float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
		final float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
		suppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	public void add(final HighlightView hv) {
		mHighlightViews.add(hv);
		// Before the first layout the highlight keeps the matrix it already has; applyMatrix from
		// onLayout hands it the display matrix later.
		if (bitmap != null && getWidth() > 0) hv.setMatrix(displayMatrix());
		invalidate();
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Refits on every layout, because a new view size changes the base scale and offset.
		if (bitmap != null) {
			updateBaseMatrix();
			applyMatrix();
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		for (final HighlightView hv : mHighlightViews) {
			hv.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for (final HighlightView hv : mHighlightViews) {
					if (!hv.hasFocus()) continue;
					final int edge = hv.getHit(event.getX(), event.getY());
					if (edge != HighlightView.GROW_NONE) {
						motionHighlight = hv;
						motionEdge = edge;
						lastX = event.getX();
						lastY = event.getY();
						// Keeps a scrolling parent from taking over the drag while a highlight is
						// held.
						if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
						break;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (motionHighlight != null) {
					// Passes the step since the last event, not since ACTION_DOWN, because
					// handleMotion applies each step on top of the current selection.
					motionHighlight.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				motionHighlight = null;
				motionEdge = HighlightView.GROW_NONE;
				break;
		}
		// Consuming every event keeps later MOVE and UP events coming to this view, even when DOWN
		// hit nothing.
		return true;
	}

	private static float centerDelta(final float start, final float end, final int size) {
		if (end - start < size) return (size - (end - start)) / 2 - start;
		// When the picture is larger than the view, this pulls back an empty strip on the start
		// side (start 50 gives -50), and otherwise on the end side.
		if (start > 0) return -start;
		if (end < size) return size - end;
		return 0;
	}

	private Matrix displayMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	private void updateBaseMatrix() {
		baseMatrix.reset();
		final int width = getWidth(), height = getHeight();
		if (bitmap == null || width == 0 || height == 0) return;
		// Fits inside the view. Example: a 2000x1000 bitmap in a 1000x1000 view gives scale
		// min(0.5, 1) = 0.5; the offsets (1000 - 1000) / 2 = 0 and (1000 - 500) / 2 = 250 then
		// centre it.
		final float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2F, (height - bitmap.getHeight() * scale) / 2F);
	}

	/**
	 * Puts the current matrix on the image and hands it to every highlight, which keeps its
	 * selection in bitmap coordinates.
	 */
	private void applyMatrix() {
		final Matrix matrix = displayMatrix();
		setImageMatrix(matrix);
		for (final HighlightView hv : mHighlightViews) {
			hv.setMatrix(matrix);
		}
		invalidate();
	}
}
