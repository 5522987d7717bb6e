/*
 * Checks unit conversions and shape helpers of the model package on a 360 dp xxhdpi screen. It
 * covers density scaling, DimensionsRect rotation and scaling, and DimensionsBounds containment,
 * centre and rotation. It also checks an orientation's degrees.
 */
package com.selrelix.library.model;

import static org.junit.Assert.*;

import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "sw360dp-w360dp-h640dp-xxhdpi")
public class GeometryTest {

    @Test
    public void sizesScaleWithDensityAndSmallestWidth() {
        // 360 dp falls in the 320 dp bucket: 12.5% larger than the layouts were drawn for
        assertEquals(1.125f, Config.getDensity().getDifferenceRatio(), 1e-6);
        // At xxhdpi (3x) 100 dp is 300 px; times 1.125 that is 337.5, kept as 337, while bucketdp
        // leaves out the ratio and gives 300.
        assertEquals(337, Density.dp(100));
        assertEquals(300, Density.bucketdp(100));
        assertEquals(Density.DensityBucket.xhdpi, Density.DensityBucket.fromMultiplier(2.625f));
    }

    @Test
    public void shapesRotateAndScale() {
        DimensionsRect photo = new DimensionsRect(400, 300);
        // A -270 turn is a quarter turn, so width and height swap.
        assertEquals("(300,400)", photo.rotate(-270).toStr());
        assertEquals("(800,150)", photo.scale(2, 0.5).toStr());
        assertEquals(300, photo.getSmallSide());

        DimensionsBounds box = new DimensionsBounds(new Vector2D(0, 0), new Vector2D(40, 0),
                new Vector2D(40, 20), new Vector2D(0, 20));
        assertTrue(box.contains(new Vector2D(39, 19)));
        assertFalse(box.contains(new Vector2D(41, 10)));
        assertEquals(new Vector2D(20, 10), box.getCenter());
        DimensionsBounds turned = box.rotate(90);
        assertEquals(40, turned.getWidth(), 1e-4);
        // A quarter turn about the origin maps (39,19) to (-19,39), so containment follows the
        // turned box.
        assertTrue(turned.contains(new Vector2D(-19, 39)));
        assertFalse(turned.contains(new Vector2D(39, 19)));
        // A full turn returns the same instance, not a copy.
        assertSame(box, box.rotate(360));
        assertEquals(270, Orientation.LANDSCAPE_INVERTED.toDegrees());
    }
}
