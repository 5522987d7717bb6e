/*
 * Drives the camera controller through a shadowed camera under Robolectric. setUp registers a back
 * and a front camera, hosts a SurfaceView in an activity and routes pictures and errors into two
 * lists. The start helper runs CameraManager.start and drains the main looper. It then fires the
 * surface callbacks by hand and sets the camera's supported focus and flash modes just before the
 * surface-changed event. Focus requests pass through FocusingCamera, whose static list setUp
 * clears each time. tearDown always stops the camera so each test opens a fresh one.
 */
package com.selrelix.library.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selrelix.library.TestScreen;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.utils.StorageUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import support.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraManagerTest.FocusingCamera.class)
public class CameraManagerTest {

    /** The camera driver: notes each focus request for the test to answer, refuses modes it lacks. */
    @Implements(Camera.class)
    public static class FocusingCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow itself, so the list is shared by every
         * instance and every test; index n-1 holds the callback of the nth focus request.
         */
        static final List<Camera.AutoFocusCallback> focusRequests = new ArrayList<>();

        @Implementation
        @Override
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Recorded before the shadow's own handling so a test can answer any earlier request,
            // not only the latest one.
            focusRequests.add(callback);
            super.autoFocus(callback);
        }

        @Implementation
        @Override
        protected void setParameters(Camera.Parameters params) {
            // Throws when the controller sets a focus or flash mode the camera does not list, so a
            // wrong choice fails the test instead of passing silently.
            if (lacks(params.getFocusMode(), params.getSupportedFocusModes()) || lacks(params.getFlashMode(), params.getSupportedFlashModes()))
                throw new RuntimeException("setParameters failed");
            super.setParameters(params);
        }

        private static boolean lacks(String mode, List<String> modes) {
            // A null mode never counts as lacking; a set mode lacks when no list exists or the
            // list omits it. With no flash modes passed to start, the list is empty, so any flash
            // mode set by the controller gives true.
            return mode != null && (modes == null || !modes.contains(mode));
        }
    }

    /**
     * The picture may be delivered from another thread while the test polls with waitFor, hence a
     * copy-on-write list.
     */
    private final List<File> pictures = new CopyOnWriteArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private SurfaceView preview;

    @Before
    public void setUp() {
        FocusingCamera.focusRequests.clear();
        // CameraInfo faces back by default, so only the front one sets facing; the two
        // orientations let the tests check the display rotation chosen for each.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        back.orientation = 90;
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(CameraManager.backCameraID, back);
        ShadowCamera.addCameraInfo(CameraManager.frontCameraID, front);
        // The activity gives the preview a window and layout params that the controller can
        // resize.
        TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
        preview = new SurfaceView(screen);
        screen.setContentView(preview);
        CameraManager.setOnError(errors::add);
        CameraManager.setTakePictureCallback(pictures::add);
    }

    @After
    public void tearDown() {
        CameraManager.stop();
    }

    private Camera start() {
        return start(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FLASH_MODE_AUTO);
    }

    /** Starts the preview and brings its surface up, as the system does, on a camera with these modes. */
    private Camera start(String focusMode, String... flashModes) {
        CameraManager.start(preview, new DimensionsRect(640, 480));
        // Runs what start posted, so the camera is open and its surface callbacks are added before
        // they are fired below.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Iterates a copy so callbacks added or removed while handling surfaceCreated do not
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        Camera.Parameters params = CameraManager.getCamera().getParameters();
        // Set after surfaceCreated and before surfaceChanged, so the supported lists are in place
        // when the size change configures the camera.
        params.setFocusMode(focusMode);
        shadowOf(params).setSupportedFocusModes(focusMode);
        shadowOf(params).setSupportedFlashModes(flashModes);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 480);
        return CameraManager.getCamera();
    }

    @Test
    public void backCameraPreviewsFocusesAndSavesTheStill() {
        Camera camera = start();
        assertEquals(480, preview.getLayoutParams().height);
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        assertEquals(shadowOf(preview).getFakeSurfaceHolder(), shadow.getPreviewDisplay());
        assertEquals(90, shadow.getDisplayOrientation());
        Camera.Parameters params = camera.getParameters();
        assertEquals(ImageFormat.JPEG, params.getPictureFormat());
        assertEquals(100, params.getJpegQuality());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode());
        int widest = 0;
        // The controller must pick the widest picture size; the expected width is computed from
        // whatever sizes the shadow lists.
        for (Camera.Size size : params.getSupportedPictureSizes()) widest = Math.max(widest, size.width);
        assertEquals(widest, params.getPictureSize().width);

        CameraManager.takePicture();
        // A successful focus answer lets the shot go ahead; the file then arrives asynchronously.
        shadow.invokeAutoFocusCallback(true, camera);
        TestServer.waitFor(() -> pictures.size() == 1);
        assertEquals(StorageUtils.getAppCacheDir(), pictures.get(0).getParentFile());
        assertTrue(pictures.get(0).isFile() && errors.isEmpty());

        CameraManager.stop();
        assertTrue(shadow.isReleased());
        assertNull(CameraManager.getCamera());
    }

    @Test
    public void fixedFocusCameraWithoutFlashPreviews() {
        Camera camera = start(Camera.Parameters.FOCUS_MODE_FIXED);
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void focusIsTriedElevenTimesAtMost() {
        Camera camera = start();
        CameraManager.takePicture();
        for (int attempt = 1; attempt <= 11; attempt++) {
            // Each failed answer brings exactly one new request, so before answering attempt n
            // there are n requests, up to eleven in all.
            assertEquals(attempt, FocusingCamera.focusRequests.size());
            FocusingCamera.focusRequests.get(attempt - 1).onAutoFocus(false, camera);
        }
        assertEquals(11, FocusingCamera.focusRequests.size());
        assertEquals("No focus!", ShadowToast.getTextOfLatestToast());
        assertTrue(pictures.isEmpty());
    }

    @Test
    public void frontCameraShootsWithoutFocusAndAClosedCameraReportsAnError() {
        // With no camera open, takePicture reports through the error callback rather than
        // throwing.
        CameraManager.takePicture();
        assertEquals(List.of("Camera is uninitialized"), errors);

        CameraManager.setCamId(CameraManager.frontCameraID);
        Camera camera = start();
        // The front camera's 270 sensor orientation gives 90 on a rotation-0 display, as a
        // mirrored front preview uses (360 − 270) % 360.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        CameraManager.takePicture();
        // A front camera gets no focus request; the picture is taken straight away.
        assertTrue(FocusingCamera.focusRequests.isEmpty());
        TestServer.waitFor(() -> pictures.size() == 1);
    }
}
