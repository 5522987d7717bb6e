/*
 * Measures the screen's density and smallest width in dp, maps each to a named bucket, and derives
 * a corrected pixel multiplier from how far the real smallest width is from its bucket. The
 * constructor does this once from Resources. The static helpers bucketdp and dp then read the
 * instance returned by Config.getDensity(), so that instance must exist before they are called.
 */
package com.selrelix.library.model;

import android.content.res.Resources;
import android.os.Build;

import com.google.gson.Gson;

public final class Density {

	public static enum DensityBucket {
	    ldpi(0.75f),
	    mdpi(1),
	    hdpi(1.5f),
	    xhdpi(2f),
	    xxhdpi(3f);

	    /**
	     * An exact bucket multiplier is matched first; otherwise the value falls into the first
	     * range that fits. For example, 2.625 matches no bucket exactly and is at most 2.8, so it
	     * maps to xhdpi.
	     */
	    public static DensityBucket fromMultiplier(final float multiplier) {
	        for (final DensityBucket b : values())
	            if (b.multiplier == multiplier) return b;
	        if (multiplier <= 0.8) return ldpi;
	        if (multiplier <= 1.3) return mdpi;
	        if (multiplier <= 1.8) return hdpi;
	        if (multiplier <= 2.8) return xhdpi;
	        return xxhdpi;
	    }

	    private final float multiplier;

	    private DensityBucket(final float multiplier) {
	        this.multiplier = multiplier;
	    }

	    public float getMultiplier() {
	        return multiplier;
	    }
	}

	public static enum SmallestWidthBucket {
		sw320dp(320),
		sw480dp(480),
		sw600dp(600),
		sw720dp(720);

		/**
		 * Same pattern for widths: 411 matches no bucket, is not below 400 but is below 540, so it
		 * maps to sw480dp.
		 */
		public static SmallestWidthBucket fromSmallestWidth(final float sw) {
			for (final SmallestWidthBucket b : values())
				if (b.smallestWidth == sw) return b;
			if (sw < 400) return sw320dp;
			if (sw < 540) return sw480dp;
			if (sw < 660) return sw600dp;
			return sw720dp;
		}

		private final float smallestWidth;

		private SmallestWidthBucket(final float smallestWidth) {
		    this.smallestWidth = smallestWidth;
		}

		public float getSmallestWidthDP() {
			return smallestWidth;
		}
	}

	private final float differenceRatio;

	private final DensityBucket bucket;
	private final float resourceMultiplier;
	private final float smallestWidthDp;
	private final float trueMultiplier;

	Density(final Resources resources) {
		resourceMultiplier = resources.getDisplayMetrics().density;
		bucket = DensityBucket.fromMultiplier(resourceMultiplier);
		// Below API 13 the configuration has no smallest width, so it is computed as the smaller
		// screen side in pixels divided by density, truncated to whole dp.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			smallestWidthDp = resources.getConfiguration().smallestScreenWidthDp;
		} else {
			smallestWidthDp = (int)(Config.getScreenDimens().getSmallSide() / resourceMultiplier);
		}
		// Worked through with density 2.625 and 411dp: the ratio is 411/480 ≈ 0.856 and the true
		// multiplier is ≈ 2.248.
		differenceRatio = smallestWidthDp / SmallestWidthBucket.fromSmallestWidth(smallestWidthDp).getSmallestWidthDP();
		trueMultiplier = differenceRatio * resourceMultiplier;
	}

	public DensityBucket getBucket() {
		return bucket;
	}
	public float getDifferenceRatio() {
		return differenceRatio;
	}
	public float getResourceMultiplier() {
		return resourceMultiplier;
	}
	public float getSmallestWidthDp() {
		return smallestWidthDp;
	}
	public float getTrueMultiplier() {
		return trueMultiplier;
	}
	@Override public String toString() {
		return new Gson().toJson(this);
	}

	/**
	 * Plain bucket conversion rounded to the nearest pixel: 10dp at density 2.625 gives
	 * (int)(26.25 + 0.5) = 26 px.
	 */
	public static int bucketdp(final int dp) {
		return (int)(dp * Config.getDensity().resourceMultiplier + 0.5f);
	}

	/**
	 * Uses the width-corrected multiplier and truncates: 10dp with a multiplier of ≈ 2.248 gives
	 * 22 px.
	 */
	public static int dp(final int dp) {
		return (int)(dp * Config.getDensity().trueMultiplier);
	}
}
