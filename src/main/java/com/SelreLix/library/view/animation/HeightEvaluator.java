/*
 * Animates a view's height: each frame interpolates an integer as IntEvaluator does, writes it
 * into the view's cached layout params and reapplies them, then returns the value.
 */
package com.selrelix.library.view.animation;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.IntEvaluator;

public class HeightEvaluator extends IntEvaluator {
	private final View v;
	private final ViewGroup.LayoutParams lp;

	public HeightEvaluator(final View v) {
		this.v = v;
		lp = v.getLayoutParams();
	}

	@Override
	public Integer evaluate(final float fraction, final Integer startValue, final Integer endValue) {
		final int value = super.evaluate(fraction, startValue, endValue);

		try {
			lp.height = value;
			v.setLayoutParams(lp);
		} catch (final Exception e) {
		}

		return value;
	}
}
