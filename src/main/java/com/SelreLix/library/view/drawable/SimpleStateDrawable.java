/*
 * Builds a two-look state list from two given drawables.
 */
package com.selrelix.library.view.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Shows pressed while pressed or checked, and normal in every other state.
 */
public class SimpleStateDrawable extends StateListDrawable {

	public SimpleStateDrawable(final Drawable normal, final Drawable pressed) {
		addState(new int[]{android.R.attr.state_pressed}, pressed);
		addState(new int[]{android.R.attr.state_checked}, pressed);
		// Added last because the first matching entry wins and the empty set matches every state.
		addState(new int[]{}, normal);
	}
}
