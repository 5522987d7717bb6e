/*
 * Turns raw sensor angles into one of four Orientation values, allowing for the display's current
 * rotation, and tells a single registered callback when the value changes. All state is static.
 * start stores the callback and enables the shared OrientationEventListener; stop disables it.
 * Both clear the last orientation. The listener is built from Config.getContext() when the enum
 * class is first initialized.
 */
package com.selrelix.library.controller;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.Orientation;

public enum OrientationManager {
	instance;

	public interface OnOrientationChanged {
		void orientationChanged(Orientation newOrientation,
				Orientation oldOrientation);
	}

	private static Orientation mOrientation = null;
	private static OnOrientationChanged callback;
	private static final OrientationEventListener mOrientationEventListener = new OrientationEventListener(
			Config.getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
		@Override
		public void onOrientationChanged(final int orientation) {
			OrientationManager.handleOrientationChange(orientation);
		}
	};

	public static void start(final OnOrientationChanged callback) {
		mOrientation = null;
		OrientationManager.callback = callback;
		final OrientationEventListener oel = mOrientationEventListener;
		if (oel.canDetectOrientation()) {
			oel.enable();
		}
	}

	public static void stop() {
		callback = null;
		mOrientationEventListener.disable();
		mOrientation = null;
	}

	/**
	 * The display rotation is read on every event because it can change while listening.
	 */
	private static void handleOrientationChange(final int orientation) {
		final Orientation old = mOrientation;
		final int orientationOfScreen = ((WindowManager) Config.getContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getRotation();
		// At rotation 0, angles near 0 mean LANDSCAPE. Each quarter turn of the display shifts each
		// band one more quarter turn.
		if (orientationOfScreen == Surface.ROTATION_0) {
			if (orientation >= 315 || orientation < 45) {
				if (mOrientation != Orientation.LANDSCAPE) {
					mOrientation = Orientation.LANDSCAPE;
				}
			} else if (orientation < 315 && orientation >= 225) {
				if (mOrientation != Orientation.PORTRAIT_INVERTED) {
					mOrientation = Orientation.PORTRAIT_INVERTED;
				}
			} else if (orientation < 225 && orientation >= 135) {
				if (mOrientation != Orientation.LANDSCAPE_INVERTED) {
					mOrientation = Orientation.LANDSCAPE_INVERTED;
				}
			} else if (orientation < 135 && orientation > 45) {
				if (mOrientation != Orientation.PORTRAIT) {
					mOrientation = Orientation.PORTRAIT;
				}
			}
		} else {
			// Shifts the sensor angle a quarter turn for each rotation step past ROTATION_90. For
			// example, at ROTATION_180 a reading of 30 gives 120, which falls in
			// LANDSCAPE_INVERTED. At ROTATION_90 the reading stays 30, which gives PORTRAIT.
			final int angle = (orientation + 90 * (orientationOfScreen - Surface.ROTATION_90)) % 360;
			if (angle >= 315 || angle < 45) {
				if (mOrientation != Orientation.PORTRAIT) {
					mOrientation = Orientation.PORTRAIT;
				}
			} else if (angle < 315 && angle >= 225) {
				if (mOrientation != Orientation.LANDSCAPE) {
					mOrientation = Orientation.LANDSCAPE;
				}
			} else if (angle < 225 && angle >= 135) {
				if (mOrientation != Orientation.PORTRAIT_INVERTED) {
					mOrientation = Orientation.PORTRAIT_INVERTED;
				}
			} else if (angle < 135 && angle > 45) {
				if (mOrientation != Orientation.LANDSCAPE_INVERTED) {
					mOrientation = Orientation.LANDSCAPE_INVERTED;
				}
			}
		}
		// old is null after start, so the first classified reading reaches the callback with a
		// null old value.
		if ((old != mOrientation) && (null != callback)) {
			callback.orientationChanged(mOrientation, old);
		}
	}
}
