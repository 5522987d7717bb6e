/*
 * Names four device orientations, each fixed to a rotation of 0, 90, 180 or 270 degrees that
 * toDegrees returns.
 */
package com.selrelix.library.model;

public enum Orientation {
	PORTRAIT(0), LANDSCAPE(90), PORTRAIT_INVERTED(180), LANDSCAPE_INVERTED(270);

	private final int rotation;

	private Orientation(final int rotation) {
		this.rotation = rotation;
	}

	public int toDegrees() {
		return rotation;
	}

	@Override public String toString() {
		return name();
	}
}
