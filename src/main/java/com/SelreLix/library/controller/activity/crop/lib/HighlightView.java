/*
 * Holds the crop selection for CropImageView. setup fixes the image bounds, the first rectangle,
 * the minimum side and the ratio; setMatrix keeps the screen mapping current; draw and getHit work
 * on the selection mapped through that matrix. A drag flows from getHit, which returns an edge
 * code, to handleMotion, which turns the view-pixel step into bitmap pixels and calls moveBy or
 * growBy. Both end in keepInside, so the bounds rule holds after every step.
 */
package com.selrelix.library.controller.activity.crop.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop selection. It is kept in bitmap coordinates, inside the image bounds, never smaller
 * than the minimum size and, when asked, at the aspect ratio it was set up with. The image
 * matrix only maps it onto the screen for drawing and touches.
 */
public class HighlightView {

	/**
	 * Bit flags. getHit may combine one horizontal and one vertical side, such as GROW_LEFT |
	 * GROW_TOP near a corner; MOVE is never combined with a side.
	 */
	static final int GROW_NONE = 0;
	static final int GROW_LEFT = 1;
	static final int GROW_RIGHT = 1 << 1;
	static final int GROW_TOP = 1 << 2;
	static final int GROW_BOTTOM = 1 << 3;
	static final int MOVE = 1 << 4;

	private final View view;
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final RectF imageRect = new RectF();
	private final RectF cropRect = new RectF();
	private float minSize;
	private boolean maintainAspectRatio;
	/**
	 * Width over height of the first selection; it stays 1 when that selection is empty.
	 */
	private float aspectRatio = 1;
	private boolean focused;

	private final Paint outsidePaint = new Paint();
	private final Paint outlinePaint = new Paint();
	private final Paint handlePaint = new Paint();
	/**
	 * How close to an edge, in screen pixels, a touch still takes that edge.
	 */
	private final float touchSlop;

	public HighlightView(final View view) {
		this.view = view;
		final float density = view.getResources().getDisplayMetrics().density;
		// 24 density-independent pixels, so the grab zone has the same physical size on every
		// screen.
		touchSlop = 24 * density;
		outsidePaint.setColor(0x99000000);
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2 * density);
		outlinePaint.setAntiAlias(true);
		handlePaint.setColor(Color.WHITE);
		handlePaint.setAntiAlias(true);
	}

	/**
	 * @param imageMatrix         maps bitmap coordinates onto the view; copied
	 * @param imageRect           the bitmap's bounds, which the selection never leaves
	 * @param cropRect            the first selection, in bitmap coordinates
	 * @param minSize             the smallest side the selection may get, in bitmap pixels
	 * @param maintainAspectRatio keep cropRect's width to height ratio while resizing
	 */
	public void setup(final Matrix imageMatrix, final Rect imageRect, final RectF cropRect, final int minSize,
			final boolean maintainAspectRatio) {
		this.matrix.set(imageMatrix);
		this.imageRect.set(imageRect);
		this.cropRect.set(cropRect);
		// The first selection is trimmed to the image before anything is measured from it.
		this.cropRect.intersect(this.imageRect);
		// An image smaller than the minimum still allows a selection of the whole image.
		this.minSize = Math.min(minSize, Math.min(this.imageRect.width(), this.imageRect.height()));
		this.maintainAspectRatio = maintainAspectRatio;
		if (this.cropRect.width() > 0 && this.cropRect.height() > 0) {
			// Example: a 300x150 first selection gives aspectRatio 2.
			aspectRatio = this.cropRect.width() / this.cropRect.height();
		}
	}

	public void setFocus(final boolean focused) {
		this.focused = focused;
		view.invalidate();
	}

	public boolean hasFocus() {
		return focused;
	}

	/**
	 * The selection in bitmap pixels, rounded.
	 */
	public Rect getCropRect() {
		// Each side rounds on its own, so 10.4..20.6 becomes 10..21, which is 11 wide instead of
		// 10.2.
		return new Rect(Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.right),
				Math.round(cropRect.bottom));
	}

	void setMatrix(final Matrix imageMatrix) {
		matrix.set(imageMatrix);
		view.invalidate();
	}

	/**
	 * Focused: dims everything outside the selection and draws its outline with a handle in the
	 * middle of each side. Otherwise only the outline.
	 */
	void draw(final Canvas canvas) {
		final RectF r = screenRect();
		if (focused) {
			final int w = canvas.getWidth(), h = canvas.getHeight();
			// Four bands dim everything but the selection without painting over it: one above, one
			// below, then one on each side between its top and bottom.
			canvas.drawRect(0, 0, w, r.top, outsidePaint);
			canvas.drawRect(0, r.bottom, w, h, outsidePaint);
			canvas.drawRect(0, r.top, r.left, r.bottom, outsidePaint);
			canvas.drawRect(r.right, r.top, w, r.bottom, outsidePaint);
		}
		canvas.drawRect(r, outlinePaint);
		if (focused) {
			// The handle radius follows the stroke width, which was scaled by density, so the
			// handles also keep their size across screens.
			final float radius = outlinePaint.getStrokeWidth() * 3;
			canvas.drawCircle(r.left, r.centerY(), radius, handlePaint);
			canvas.drawCircle(r.right, r.centerY(), radius, handlePaint);
			canvas.drawCircle(r.centerX(), r.top, radius, handlePaint);
			canvas.drawCircle(r.centerX(), r.bottom, radius, handlePaint);
		}
	}

	/**
	 * What a touch at x, y (view coordinates) takes hold of: the edges it is near (GROW_* flags),
	 * MOVE inside the selection, or GROW_NONE.
	 */
	int getHit(final float x, final float y) {
		final RectF r = screenRect();
		// A touch takes a side only if it is also within reach along the other axis, so a far-off
		// touch that merely lines up with an edge takes nothing.
		final boolean withinY = y >= r.top - touchSlop && y < r.bottom + touchSlop;
		final boolean withinX = x >= r.left - touchSlop && x < r.right + touchSlop;
		int edge = GROW_NONE;
		if (withinY) {
			// On a narrow selection both sides may be in reach; the nearer one wins.
			final float dl = Math.abs(x - r.left), dr = Math.abs(x - r.right);
			if (Math.min(dl, dr) < touchSlop) edge |= dl <= dr ? GROW_LEFT : GROW_RIGHT;
		}
		if (withinX) {
			final float dt = Math.abs(y - r.top), db = Math.abs(y - r.bottom);
			if (Math.min(dt, db) < touchSlop) edge |= dt <= db ? GROW_TOP : GROW_BOTTOM;
		}
		// Edges take priority: a touch inside the selection but near a side resizes rather than
		// moves.
		if (edge == GROW_NONE && r.contains(x, y)) edge = MOVE;
		return edge;
	}

	/**
	 * Applies a drag of dx, dy view pixels to what getHit answered.
	 */
	void handleMotion(final int edge, final float dx, final float dy) {
		matrix.getValues(values);
		// Only the scale is read, because a step is a difference and translation cancels out. At
		// scale 0.5, a drag of 10 view pixels is 20 bitmap pixels.
		final float bx = dx / values[Matrix.MSCALE_X], by = dy / values[Matrix.MSCALE_Y];
		if (edge == MOVE) moveBy(bx, by);
		else if (edge != GROW_NONE) growBy(edge, bx, by);
		view.invalidate();
	}

	private void moveBy(final float dx, final float dy) {
		cropRect.offset(dx, dy);
		keepInside();
	}

	/**
	 * Moves the dragged sides; the opposite side stays where it is, and along an axis with no
	 * dragged side the selection keeps its centre where the image allows.
	 */
	private void growBy(final int edge, final float dx, final float dy) {
		final boolean horizontal = (edge & (GROW_LEFT | GROW_RIGHT)) != 0;
		final boolean vertical = (edge & (GROW_TOP | GROW_BOTTOM)) != 0;
		final float oldWidth = cropRect.width(), oldHeight = cropRect.height();
		// Dragging the right side by +dx widens the selection and dragging the left side by +dx
		// narrows it. Example: width 200 with GROW_RIGHT and dx 50 gives 250.
		float width = oldWidth + ((edge & GROW_RIGHT) != 0 ? dx : 0) - ((edge & GROW_LEFT) != 0 ? dx : 0);
		float height = oldHeight + ((edge & GROW_BOTTOM) != 0 ? dy : 0) - ((edge & GROW_TOP) != 0 ? dy : 0);

		float minWidth = minSize, minHeight = minSize;
		if (maintainAspectRatio) {
			// The larger relative change leads; the other side follows the ratio.
			if (horizontal && (!vertical || Math.abs(width / oldWidth - 1) >= Math.abs(height / oldHeight - 1))) {
				// Example: ratio 2 with width leading from 200 to 250 gives height 125.
				height = width / aspectRatio;
			} else {
				width = height * aspectRatio;
			}
			// The shorter side is the one held at the minimum.
			if (aspectRatio >= 1) minWidth = minSize * aspectRatio;
			else minHeight = minSize / aspectRatio;
			// On a small image the minimum at this ratio may not fit; it shrinks to fit.
			final float fit = Math.min(1, Math.min(imageRect.width() / minWidth, imageRect.height() / minHeight));
			minWidth *= fit;
			minHeight *= fit;
		}

		// Room that the fixed side leaves inside the image. Along an axis with no dragged side the
		// whole image is room: the selection grows around its centre and keepInside then moves
		// it off the image's edge.
		final float maxWidth = (edge & GROW_LEFT) != 0 ? cropRect.right - imageRect.left
				: (edge & GROW_RIGHT) != 0 ? imageRect.right - cropRect.left : imageRect.width();
		final float maxHeight = (edge & GROW_TOP) != 0 ? cropRect.bottom - imageRect.top
				: (edge & GROW_BOTTOM) != 0 ? imageRect.bottom - cropRect.top : imageRect.height();

		if (maintainAspectRatio) {
			if (width < minWidth || height < minHeight) {
				width = minWidth;
				height = minHeight;
			}
			// Shrinks both sides by one factor so the ratio survives. Example: width 400 with 300
			// of room gives room 0.75.
			final float room = Math.min(maxWidth / width, maxHeight / height);
			if (room < 1) {
				width *= room;
				height *= room;
			}
			// Room can be below the minimum when the fixed side is near the image's edge; the
			// minimum wins and keepInside moves the selection.
			if (width < minWidth) {
				width = minWidth;
				height = minHeight;
			}
		} else {
			// Without a ratio each side is clamped on its own, and the minimum wins over the room.
			width = Math.max(minWidth, Math.min(width, maxWidth));
			height = Math.max(minHeight, Math.min(height, maxHeight));
		}

		// When the left side is dragged the right side stays put; when the right side is dragged
		// the left stays; when neither is, the centre stays.
		final float left = (edge & GROW_LEFT) != 0 ? cropRect.right - width
				: (edge & GROW_RIGHT) != 0 ? cropRect.left : cropRect.centerX() - width / 2;
		final float top = (edge & GROW_TOP) != 0 ? cropRect.bottom - height
				: (edge & GROW_BOTTOM) != 0 ? cropRect.top : cropRect.centerY() - height / 2;
		cropRect.set(left, top, left + width, top + height);
		keepInside();
	}

	/**
	 * Shifts the selection back inside the image, and cuts it to the image when it is larger.
	 */
	private void keepInside() {
		float dx = 0, dy = 0;
		// Example: image 0..1000 and selection 950..1050 give dx = -50, so 900..1000. When both
		// sides overflow, the left check wins and intersect then cuts the right.
		if (cropRect.left < imageRect.left) dx = imageRect.left - cropRect.left;
		else if (cropRect.right > imageRect.right) dx = imageRect.right - cropRect.right;
		if (cropRect.top < imageRect.top) dy = imageRect.top - cropRect.top;
		else if (cropRect.bottom > imageRect.bottom) dy = imageRect.bottom - cropRect.bottom;
		cropRect.offset(dx, dy);
		// After the shift, this cuts a selection that is larger than the image down to the image.
		cropRect.intersect(imageRect);
	}

	private RectF screenRect() {
		// Works on a copy so that cropRect stays in bitmap coordinates.
		final RectF r = new RectF(cropRect);
		matrix.mapRect(r);
		return r;
	}
}
