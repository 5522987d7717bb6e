/*
 * Represents a four-cornered area, possibly rotated, by its corners plus an Apache Commons Math
 * polygon that answers point, centre and perimeter queries. The corners are fixed at construction.
 * rotate returns a new instance built from mapped coordinates, using the order that toFloats
 * writes: leftTop, rightTop, rightBottom, leftBottom.
 */
package com.selrelix.library.model;

import android.graphics.Matrix;
import android.graphics.RectF;

import org.apache.commons.lang3.text.StrBuilder;
import org.apache.commons.math3.geometry.euclidean.twod.PolygonsSet;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;
import org.apache.commons.math3.geometry.partitioning.Region;

public class DimensionsBounds {

	private final Vector2D leftBottom;
	private final Vector2D leftTop;
	private final Vector2D rightBottom;
	private final Vector2D rightTop;

	private final PolygonsSet polygon;

	public DimensionsBounds(final Vector2D leftTop, final Vector2D rightTop, final Vector2D rightBottom, final Vector2D leftBottom) {
		this.leftTop = leftTop;
		this.rightTop = rightTop;
		this.rightBottom = rightBottom;
		this.leftBottom = leftBottom;

		// The polygon is built once from the corners in that order, with a 0.1 tolerance, so its
		// shape always matches the corner fields.
		polygon = new PolygonsSet(0.1, leftTop, rightTop, rightBottom, leftBottom);
	}

	/**
	 * Returns true for points inside the area or on its boundary, because only OUTSIDE is
	 * rejected.
	 */
	public boolean contains(final Vector2D point) {
		return polygon.checkPoint(point) !=  Region.Location.OUTSIDE;
	}

	@Override public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof DimensionsBounds)) return false;
		final DimensionsBounds that = (DimensionsBounds) obj;
        return !(!leftTop.equals(that.leftTop) ||
                 !rightTop.equals(that.rightTop) ||
                 !rightBottom.equals(that.rightBottom) ||
                 !leftBottom.equals(that.leftBottom));
    }

	// barycenter of the polygon
	public Vector2D getCenter() { return ((Vector2D) polygon.getBarycenter()); }

	/**
	 * Perimeter of the polygon, e.g. corners (0,0), (4,0), (4,3), (0,3) give 14.
	 */
	public double getCircumference() { return polygon.getBoundarySize(); }

	/**
	 * Side lengths come from distances between corners rather than coordinate differences, so they
	 * stay correct after rotation; in the example above the height is 3 and the width is 4.
	 */
	public double getHeight() { return leftTop.distance(leftBottom); }

	public Vector2D getLeftBottom() { return leftBottom; }
	public Vector2D getLeftTop() { return leftTop; }

	public Vector2D getRightBottom() { return rightBottom; }
	public Vector2D getRightTop() { return rightTop; }

	public double getWidth() { return leftTop.distance(rightTop); }

	/**
	 * Combines the same four corners that equals compares, so equal bounds produce equal hashes.
	 */
	@Override public int hashCode() {
		int result = 31 + (leftBottom == null ? 0 : leftBottom.hashCode());
		result = 31 * result + (leftTop==null? 0 : leftTop.hashCode());
		result = 31 * result + (rightBottom==null? 0 : rightBottom.hashCode());
		result = 31 * result + (rightTop == null ? 0 : rightTop.hashCode());
		return result;
	}

	/**
	 * Any multiple of 360, including 0 and -360, returns this same instance. Otherwise every
	 * corner turns about the origin (0,0), not about the centre; with 90 degrees, (1,0) maps to
	 * (0,1).
	 */
	public DimensionsBounds rotate(final double degrees) {
		if (degrees % 360 == 0) return this;
		final Matrix matrix = new Matrix();
		matrix.postRotate((float)degrees);
		final float[] mappedPoints = toFloats();
		matrix.mapPoints(mappedPoints);
		return new DimensionsBounds(
				new Vector2D(mappedPoints[0], mappedPoints[1]),
				new Vector2D(mappedPoints[2], mappedPoints[3]),
				new Vector2D(mappedPoints[4], mappedPoints[5]),
				new Vector2D(mappedPoints[6], mappedPoints[7])
		);
	}

	/**
	 * Writes x,y pairs for leftTop, rightTop, rightBottom and leftBottom into indices 0 to 7; an
	 * array passed in needs at least 8 slots.
	 */
	public float[] toFloats()				{ return toFloats(new float[8]); }
	public float[] toFloats(final float[] flts) {
	    flts[0] = (float)leftTop.getX();
	    flts[1] = (float)leftTop.getY();
	    flts[2] = (float)rightTop.getX();
	    flts[3] = (float)rightTop.getY();
	    flts[4] = (float)rightBottom.getX();
	    flts[5] = (float)rightBottom.getY();
	    flts[6] = (float)leftBottom.getX();
	    flts[7] = (float)leftBottom.getY();
	    return flts;
    }

	/**
	 * Only leftTop and rightBottom are used as opposite corners, so for rotated bounds the
	 * rectangle spans just those two points, not all four corners.
	 */
	public RectF toRectF()				{ return new RectF((float)leftTop.getX(), (float)leftTop.getY(), (float)rightBottom.getX(), (float)rightBottom.getY()); }
	public RectF toRectF(final RectF rect) { rect.set((float)leftTop.getX(), (float)leftTop.getY(), (float) rightBottom.getX(),(float)rightBottom.getY());  return rect; }

	/**
	 * The corner strings are appended with no separator between them.
	 */
	@Override public String toString() {
	    final StrBuilder strBuilder = new StrBuilder();
	    strBuilder.append("{");
	    strBuilder.append(leftTop.toString());
	    strBuilder.append(rightTop.toString());
	    strBuilder.append(rightBottom.toString());
	    strBuilder.append(leftBottom.toString());
	    strBuilder.append("}");
	    return strBuilder.toString();
    }
}
