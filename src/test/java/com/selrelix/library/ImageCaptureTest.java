/*
 * Tests ImageCapture taking a photo from the camera or the gallery and writing it to an output
 * file. The photo is cropped by the system crop, by the library's crop screen, or not at all. Both
 * the success callback and onError add to results, so a test reads success as the output file and
 * failure as a message. Each step the capture takes starts another screen; the test takes it with
 * Lib.next, fakes its result with an image made by Lib.image, and feeds that back through
 * receiveResult. Camera and storage permissions are granted in setUp, so permission screens finish
 * at once unless a test denies one.
 */
package com.selrelix.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.selrelix.library.controller.ImageCapture;
import com.selrelix.library.controller.activity.crop.ActivityCrop;
import com.selrelix.library.controller.activity.crop.view.LayoutCrop;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.utils.ImageUtils;
import com.selrelix.library.utils.Permissions;
import com.selrelix.library.utils.StorageUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import support.TestServer;

/** Photo from camera or gallery with crop, the permission screen, and the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageCaptureTest {

    private Lib.Screen screen;
    /**
     * Collects files from success callbacks and messages from onError, in the order they arrive.
     */
    private final List<Object> results = new ArrayList<>();
    private File dir;

    @Before
    public void setUp() {
        shadowOf(Config.getContext()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Lib.screen();
        // The app's private files folder holds the outputs and the fake source photos.
        dir = Config.getContext().getFilesDir();
    }

    private ImageCapture capture(final File out, final DimensionsRect dimens) {
        final ImageCapture capture = new ImageCapture(screen, out, dimens);
        capture.onError(results::add);
        return capture;
    }

    /** Answers the permission screen the capture opened; returns the next screen started. */
    private Intent permissions(final Permissions.PermmisionType type) {
        // The capture opens a Permissions screen first, and its extra says which permissions are
        // asked for.
        final Intent intent = Lib.next();
        assertEquals(type, intent.getSerializableExtra("permmisionType"));
        // With the permissions already granted the screen finishes during setup, which lets the
        // capture go on to its next step.
        assertTrue(Robolectric.buildActivity(Permissions.class, intent).setup().get().isFinishing());
        return Lib.next();
    }

    private void chooseFromDialog(final int item) {
        // Item 0 of the source dialog picks the camera and item 1 the gallery, as the tests that
        // use it show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void cameraPhotoIsCroppedBySystemCropIntoOutput() throws Exception {
        final ComponentName crop = new ComponentName("com.android.camera", "com.android.camera.Crop");
        final PackageManager pm = Config.getContext().getPackageManager();
        // Registering an activity with a matching filter gives the system crop intent something to
        // resolve to, which makes the capture use it.
        shadowOf(pm).addActivityIfNotPresent(crop);
        final IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(pm).addIntentFilterForActivity(crop, filter);
        final File out = new File(dir, "out.jpg");
        capture(out, new DimensionsRect(200, 150)).start(results::add);
        // After the storage check no screen starts yet, because the capture shows the camera or
        // gallery dialog instead.
        assertNull(permissions(Permissions.PermmisionType.ReadWrite));
        chooseFromDialog(0);

        final Intent camera = permissions(Permissions.PermmisionType.Camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its photo where EXTRA_OUTPUT points, so the test puts an 800 by 600
        // image there before returning OK.
        Lib.image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        final Intent cropIntent = Lib.next();
        assertEquals("com.android.camera.action.CROP", cropIntent.getAction());
        // The requested size of 200 by 150 is passed to the crop as outputX and outputY.
        assertEquals(200, cropIntent.getIntExtra("outputX", 0));
        assertEquals(150, cropIntent.getIntExtra("outputY", 0));
        Lib.image(new File(((Uri) cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200, 150);
        shadowOf(screen).receiveResult(cropIntent, Activity.RESULT_OK, null);

        // Only the output file reaches the callback, and it holds the cropped 200 by 150 image.
        assertEquals(List.of(out), results);
        assertEquals(200, ImageUtils.getOutDimens(out).getWidth());
        assertEquals(150, ImageUtils.getOutDimens(out).getHeight());
    }

    @Test
    public void galleryPhotoWithoutATargetSizeIsCroppedSquareOnTheCropScreen() throws Exception {
        final File out = new File(dir, "out.png");
        capture(out, null).start(results::add);
        permissions(Permissions.PermmisionType.ReadWrite);
        chooseFromDialog(1);
        final Intent gallery = Lib.next();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        final Intent pick = gallery.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        final File photo = Lib.image(new File(dir, "gallery.jpg"), 1000, 800);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // No system crop here: the library's crop screen opens on a copy of the photo.
        final Intent cropIntent = Lib.next();
        assertEquals(ActivityCrop.class.getName(), cropIntent.getComponent().getClassName());
        final ActivityCrop crop = Robolectric.buildActivity(ActivityCrop.class, cropIntent).setup().get();
        // Waits for the crop screen's progress dialog to close after the photo has loaded.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        final LayoutCrop layout = (LayoutCrop) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        layout.getRightBtn().performClick();
        // The right button also runs behind a progress dialog, so saving waits until that dialog
        // closes.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        layout.getSaveBtn().performClick();
        TestServer.waitFor(crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(screen).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertEquals(List.of(out), results);
        // With no target size the crop is square on the shorter side, so 1000 by 800 gives 800 by
        // 800.
        assertEquals(800, ImageUtils.getOutDimens(out).getWidth());
        assertEquals(800, ImageUtils.getOutDimens(out).getHeight());
    }

    @Test
    public void cameraStartsOnceItsPermissionIsGranted() {
        shadowOf(Config.getContext()).denyPermissions(Manifest.permission.CAMERA);
        capture(new File(dir, "granted.jpg"), null).startCamera(results::add);
        // With the camera permission denied, the capture asks through the system permission
        // request instead of starting the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Lib.next().getAction());
        final ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once the request result reports a grant, the camera intent is started.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Lib.next().getAction());
    }

    @Test
    public void smallPhotoSkipsCropAndCancelEndsWithError() throws Exception {
        final File out = new File(dir, "small.jpg");
        // A 640 by 480 photo is smaller than the 1024 by 768 target, so no crop starts and the
        // photo is copied to the output unchanged.
        capture(out, new DimensionsRect(1024, 768)).startGallery(results::add);
        final Intent gallery = Lib.next();
        final File photo = Lib.image(new File(dir, "small-src.jpg"), 640, 480);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNull(Lib.next());
        assertEquals(List.of(out), results);
        assertEquals(640, ImageUtils.getOutDimens(out).getWidth());

        results.clear();
        capture(out, null).startCamera(results::add);
        final Intent camera = Lib.next();
        final File work = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Lib.image(work, 100, 100);
        // Cancelling the camera deletes the work file it would have written to, and onError
        // receives the text null.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("null"), results);
        assertFalse(work.exists());
    }

    @Test
    public void withoutAnOutputFileTheCallbackGetsTheCopiedPhoto() throws Exception {
        // Without an output file the success callback gets the work copy itself, still at its
        // source size.
        capture(null, new DimensionsRect(1024, 768)).startGallery(results::add);
        final Intent gallery = Lib.next();
        final File photo = Lib.image(new File(dir, "no-output.jpg"), 640, 480);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, results.size());
        assertEquals(640, ImageUtils.getOutDimens((File) results.get(0)).getWidth());
    }

    @Test
    public void photoThatCannotBeCopiedEndsWithError() throws Exception {
        capture(new File(dir, "unwritten.jpg"), null).startGallery(results::add);
        final Intent gallery = Lib.next();
        final File photo = Lib.image(new File(dir, "uncopied.jpg"), 640, 480);
        // The cache folder, where the work copy goes, is taken by a file.
        final File cache = StorageUtils.getAppCacheDir();
        FileUtils.deleteDirectory(cache);
        assertTrue(cache.createNewFile());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The failure is reported through onError with this message, and nothing reaches the
        // success callback.
        assertEquals(List.of("Can't copy image file"), results);
        // Removing the file frees the cache path for later tests.
        assertTrue(cache.delete());
    }

    @Test
    public void permissionScreenReportsFalseWhenAnyPermissionIsDenied() {
        shadowOf(Config.getContext()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The static listener receives one Boolean for each answered request.
        Permissions.setPermissionListener(results::add);
        final Permissions permissions = Robolectric.buildActivity(Permissions.class, new Intent()
                .putExtra("permmisionType", Permissions.PermmisionType.ReadWrite)).setup().get();
        // With a permission denied the screen stays open and asks for both storage permissions.
        assertFalse(permissions.isFinishing());
        final String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(List.of(asked), List.of(shadowOf(permissions).getLastRequestedPermission().requestedPermissions));
        permissions.onRequestPermissionsResult(12321, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // One denied permission out of the two makes the whole answer false, and the screen then
        // finishes.
        assertEquals(List.of(false), results);
        assertTrue(permissions.isFinishing());

        // An interrupted or cancelled request answers with empty arrays: no grant either.
        Robolectric.buildActivity(Permissions.class, new Intent().putExtra("permmisionType", Permissions.PermmisionType.ReadWrite))
                .setup().get().onRequestPermissionsResult(12321, new String[0], new int[0]);
        assertEquals(List.of(false, false), results);
    }
}
