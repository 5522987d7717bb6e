/*
 * A state list built in the constructor: a dimmed copy for pressed and checked, and the original
 * for every other state.
 */
package com.selrelix.library.view.drawable;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Shows the drawable as it is, and a darker copy of it while pressed or checked. The given
 * drawable itself is never darkened.
 */
public class DimStateDrawable extends StateListDrawable {

	/**
	 * Multiplies red, green and blue by 0x99/0xff (60%) and keeps alpha.
	 */
	private static final int DIM = 0xff999999;

	public DimStateDrawable(final Drawable drawable) {
		// Without a constant state no copy can be made, so only the default entry is added and the
		// drawable never dims.
		if (drawable != null && drawable.getConstantState() != null) {
			final Drawable dimmed = drawable.getConstantState().newDrawable().mutate();
			dimmed.setColorFilter(new LightingColorFilter(DIM, 0));
			addState(new int[]{android.R.attr.state_pressed}, dimmed);
			addState(new int[]{android.R.attr.state_checked}, dimmed);
		}
		addState(new int[]{}, drawable);
	}
}
