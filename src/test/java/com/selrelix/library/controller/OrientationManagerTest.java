/*
 * Feeds accelerometer events to OrientationManager through a shadow sensor and records each change
 * it reports as previous and new orientation. The test starts the manager and tilts through every
 * quarter turn. It then rotates the default display to see the reported orientations shift.
 * Finally it stops the manager and checks that later events no longer arrive.
 */
package com.selrelix.library.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** One test only: the manager keeps the sensor of the first context it sees. */
@RunWith(RobolectricTestRunner.class)
public class OrientationManagerTest {

    @Test
    public void tiltReportsEachNewOrientationOnceRelativeToTheDisplay() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        List<String> changes = new ArrayList<>();
        // Recorded as "before>now", so the first change shows null as the previous orientation.
        OrientationManager.start((now, before) -> changes.add(before + ">" + now));
        assertEquals(1, shadowSensors.getListeners().size());

        // Wraps x, y, z gravity components in a sensor event and hands it to every registered
        // listener.
        Consumer<float[]> tilt = values -> shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
        float g = SensorManager.GRAVITY_EARTH;
        // upright, tilted 10 degrees (same band), then each quarter turn
        for (float[] values : new float[][] {{0, g, 0}, {-1.7f, 9.66f, 0}, {-g, 0, 0}, {0, -g, 0}, {g, 0, 0}}) tilt.accept(values);
        assertEquals(List.of("null>LANDSCAPE", "LANDSCAPE>PORTRAIT", "PORTRAIT>LANDSCAPE_INVERTED",
                "LANDSCAPE_INVERTED>PORTRAIT_INVERTED"), changes);

        // on a display turned a quarter, every band moves on by one
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        changes.clear();
        // The upright reading, LANDSCAPE at rotation 0, now reports PORTRAIT, one band on.
        tilt.accept(new float[] {0, g, 0});
        assertEquals(List.of("PORTRAIT_INVERTED>PORTRAIT"), changes);

        // and on a display turned half, by two
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        changes.clear();
        // The tilted reading, LANDSCAPE at rotation 0, moves two bands: LANDSCAPE, PORTRAIT, then
        // LANDSCAPE_INVERTED.
        tilt.accept(new float[] {-1.7f, 9.66f, 0});
        assertEquals(List.of("PORTRAIT>LANDSCAPE_INVERTED"), changes);

        OrientationManager.stop();
        assertTrue(shadowSensors.getListeners().isEmpty());
        // Sent after stop, this event reaches no listener, so the list keeps its one entry.
        tilt.accept(new float[] {-g, 0, 0});
        assertEquals(1, changes.size());
    }
}
