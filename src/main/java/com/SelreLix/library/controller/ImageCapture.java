/*
 * One of the start methods must run first, as each sets workImageFile and callback before any
 * result can arrive. The camera writes straight into workImageFile through a file URI, while a
 * gallery pick is resolved to a path and copied there. onActivityResult dispatches on request
 * code, and both pick paths go through proccessRawImage, which finishes at once if the image is
 * already smaller than outDimens and otherwise sends it to a crop screen. The crop result comes
 * back through onActivityResult under its own code and ends in finish. workImageFile,
 * mImageCaptureUri, output and activity are shared by every step.
 */
package com.selrelix.library.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.controller.activity.crop.ActivityCrop;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.ImageUtils;
import com.selrelix.library.utils.PermissionListener;
import com.selrelix.library.utils.Permissions;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.utils.Utils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Gets an image from the camera or gallery into a timestamped cache file, crops it when needed and
 * passes the output file, or without one the cache file, to the callback. It registers as a result
 * listener on the activity and unregisters when it finishes or fails; activity is then null, so an
 * instance serves one flow.
 */
public class ImageCapture implements OnActivityResultListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Used both as the activity request code for the camera and as the permission request code in
     * startCamera.
     */
    private static final int PICK_FROM_CAMERA = 1001;
    /**
     * Permission request code handled in onRequestPermissionsResult.
     */
    private static final int PICK_FROM_GALLERY = 1;

    private static final int PICK_FROM_FILE = 1002;
    private static final int SEND_TO_CROP = 1003;
    private static final int ANDROID_CROP = 1004;
    /**
     * Target size; when null imageSmallEnough is always false, so every image is cropped.
     */
    private final DimensionsRect outDimens;
    /**
     * The camera's file URI, or the URI the gallery returned.
     */
    private Uri mImageCaptureUri;
    private File workImageFile;
    private File output;
    private ImageCaptureComplete callback;
    /**
     * Set to null when the flow ends by result or error; proccessRawImage reads that as a stop
     * signal.
     */
    private volatile SuperActivity activity;
    private OnError onError;
    private boolean openFrontCameraFirst = false;

    /**
     * Init
     *
     * @param activity  the activity that this action will execute on
     * @param output    optional output field.
     * @param outDimens optional output dimensions.
     */
    public ImageCapture(final SuperActivity activity, final File output, final DimensionsRect outDimens) {
        // Installs a VmPolicy with no detections enabled, replacing the VM policy for the whole
        // process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        this.activity = activity;
        this.output = output;
        this.outDimens = outDimens;
        // The listener is removed again in error and returnValue.
        activity.addOnActivityResultListener(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any non-OK result, such as the user backing out, ends the flow through error(null).
        if (resultCode != Activity.RESULT_OK) {
            error(null);
            return;
        }

        switch (requestCode) {
            case PICK_FROM_CAMERA:
                // The camera was given workImageFile as its output, so getPathAndCopy resolves to
                // that same file and the content check skips the copy.
                if (mImageCaptureUri == null) {
                    error("Image path error");
                    break;
                }
                getPathAndCopy();
                proccessRawImage();
                break;
            case PICK_FROM_FILE:
                if (data == null) {
                    error("Image path error");
                    break;
                }
                // A gallery URI is usually not a file path; getPathAndCopy resolves it and copies
                // it into workImageFile.
                mImageCaptureUri = data.getData();
                getPathAndCopy();
                proccessRawImage();
                break;
            case SEND_TO_CROP: {
                if (data == null) {
                    error("Image path error");
                    break;
                }
                // ActivityCrop may report its output path in "OUTPUT"; otherwise the work file
                // path is checked, which is also the output given to ActivityCrop.init.
                final String file = StringUtils.defaultString(data.getStringExtra("OUTPUT"), workImageFile.getAbsolutePath());
                if (ImageUtils.isImageFile(new File(file)))
                    finish();
                else
                    error("Crop image output error");
                break;
            }
            // The system crop was handed workImageFile and writes there, so data is not read.
            case ANDROID_CROP: {
                if (ImageUtils.isImageFile(workImageFile))
                    finish();
                else
                    error("Crop image output error");
                break;
            }
        }
    }

    /**
     * On error button click.<br>
     * This function is optional and the default error will show a Toast.
     *
     * @param onError the function
     */
    public void onError(final OnError onError) {
        this.onError = onError;
    }

    /**
     * Set to open in camera mode front camera first
     *
     * @param frontCameraFirst true if need to open first front camera
     * @return the imageCapture instance
     */
    public ImageCapture openFrontCameraFirst(final boolean frontCameraFirst) {
        openFrontCameraFirst = frontCameraFirst;
        return this;
    }

    /**
     * Show a dialog to choose the get photo by camera or gallery and execute the selected option.
     *
     * @param callback called on action complete
     */
    public void start(final ImageCaptureComplete callback) {
        // Each start names a new timestamped cache file so earlier captures are not overwritten.
        workImageFile = new File(StorageUtils.getAppCacheDir(), "ImageCapture" + Utils.getTimestamp() + ".jpg");
        this.callback = callback;
        showSelectImageDialog();
    }

    /**
     * Instantly start the openCamera to take a photo
     *
     * @param callback called on action complete
     */
    public void startCamera(final ImageCaptureComplete callback) {
        workImageFile = new File(StorageUtils.getAppCacheDir(), "ImageCapture" + Utils.getTimestamp() + ".jpg");
        this.callback = callback;
        // Camera and storage permissions are requested together under PICK_FROM_CAMERA, and the
        // camera opens from onRequestPermissionsResult once granted.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PICK_FROM_CAMERA);
        } else
            startImageCaptureCamera();
    }

    /**
     * Instantly start the gallery to load a photo
     *
     * @param callback called on action complete
     */
    public void startGallery(final ImageCaptureComplete callback) {
        workImageFile = new File(StorageUtils.getAppCacheDir(), "ImageCapture" + Utils.getTimestamp() + ".jpg");
        this.callback = callback;
        startGallery();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case PICK_FROM_GALLERY:
                // Only the first grant result is checked, which for the camera request is the
                // camera permission; a denial does nothing here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startGallery();
                break;
            case PICK_FROM_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startImageCaptureCamera();
                break;
        }

    }

    /**
     * onError always receives a string, "null" when msg is null, while the default Toast appears
     * only for a non-null msg.
     */
    private void error(final String msg) {
        if (onError != null)
            onError.error(ObjectUtils.toString(msg, "null"));
        else if (msg != null)
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();

        if (workImageFile != null)
            workImageFile.delete();

        if (activity != null)
            activity.removeOnActivityResultListener(this);
        activity = null;
    }

    /**
     * Copies workImageFile to output and deletes the work file only after that copy succeeds.
     */
    private void finish() {
        try {
            // The copy is skipped when output already holds the same bytes. A failed copy ends
            // the flow as an error.
            if (output != null && !FileUtils.contentEquals(workImageFile, output)) {
                FileUtils.copyFile(workImageFile, output);
                workImageFile.delete();
            }
        } catch (IOException ignored) {
            error("Can't copy image file");
            return;
        }
        // Without an output file the work file is the result. output is null when getPathAndCopy
        // could not resolve a path; the dialog's OK then returns null to the callback.
        if (output == null && ImageUtils.isImageFile(workImageFile))
            output = workImageFile;
        if (output != null)
            returnValue();
        else
            showImageNotFoundDialog(activity);
    }

    /**
     * Public so it can be shown on any activity; its OK button still ends the flow through
     * returnValue.
     */
    public void showImageNotFoundDialog(Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Image Not Found!");
        alertDialog.setMessage("This picture can not be taken from this folder, please select the original folder");

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                returnValue();
            }
        });
        alertDialog.show();
    }

    /**
     * Return the output image path/uri
     */
    public void returnValue() {
        if (callback != null)
            callback.complete(output);
        if (activity != null)
            activity.removeOnActivityResultListener(this);
        activity = null;
    }

    /**
     * If the resolved path is not an image file, the URI's own path is tried instead. When no path
     * resolves, output is cleared, so a caller-given output file is dropped and finish falls back
     * to workImageFile.
     */
    private void getPathAndCopy() {
        String path = AndroidUtils.getPath(activity, mImageCaptureUri);
        if (path != null) {
            if (!ImageUtils.isImageFile(new File(path)))
                path = mImageCaptureUri.getPath();
            final File inputFile = new File(path);


            try {
                // Skipped when the input already is workImageFile or holds the same bytes, as in
                // the camera case.
                if (!FileUtils.contentEquals(inputFile, workImageFile))
                    FileUtils.copyFile(inputFile, workImageFile);
            } catch (IOException e) {
                e.printStackTrace();
                error("Can't copy image file");
            }
        } else
            output = null;
    }

    /**
     * Compares the shorter sides strictly: 800x600 against a 1024x1024 target gives 600 < 1024, so
     * the crop is skipped, while 4000x3000 gives 3000, which is not smaller, so it is cropped.
     */
    private boolean imageSmallEnough() {
        boolean enough = false;
        if (outDimens != null) {
            final DimensionsRect outputDimens = ImageUtils.getOutDimens(workImageFile);
            enough = outputDimens.getSmallSide() < outDimens.getSmallSide();
        }
        return enough;
    }

    private void proccessRawImage() {
        // getPathAndCopy already ended the flow as an error.
        if (activity == null)
            return;
        if (imageSmallEnough())
            finish();
        else
            sendToCrop();
    }

    private void sendToCrop() {
        final DimensionsRect workImageDimens = ImageUtils.getOutDimens(workImageFile);
        // Tries the system crop first. If that cannot start, ActivityCrop overwrites
        // workImageFile. Without a target either one crops a square of the shorter side, so
        // 4000x3000 gives 3000x3000.
        final DimensionsRect cropDimens = outDimens == null ? new DimensionsRect(workImageDimens.getSmallSide(), workImageDimens.getSmallSide()) : outDimens;
        // startImageCrop returns false when the system crop can't start; its result otherwise
        // arrives as ANDROID_CROP.
        if (!AndroidUtils.startImageCrop(activity, ANDROID_CROP, workImageFile, cropDimens)) {
            // Input and output are both workImageFile, so the crop replaces the work image; init
            // runs before the activity is launched.
            ActivityCrop.init(workImageFile, workImageFile, cropDimens);
            final Intent cropIntent = new Intent(activity, ActivityCrop.class);
            activity.startActivityForResult(cropIntent, SEND_TO_CROP);
        }
    }

    /**
     * Each permission step sets a listener and then opens the Permissions activity, which reports
     * back through it. Read and write access comes first, then the chooser, and choosing the
     * camera asks for camera permission in a second round. If read and write access is denied, the
     * chooser is never shown.
     */
    private void showSelectImageDialog() {
        Permissions.setPermissionListener(new PermissionListener() {
            @Override
            public void permissionResult(boolean success) {
                if (!success)
                    return;

                final String[] items = new String[]{"מצלמה", "גלריה"};
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, items);
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int item) {
                        // Index 0 is the first label, which starts the camera; any other choice
                        // opens the gallery.
                        if (item == 0) {
                            Permissions.setPermissionListener(new PermissionListener() {
                                @Override
                                public void permissionResult(boolean success) {
                                    if (success)
                                        startImageCaptureCamera();
                                }
                            });
                            activity.startActivity(new Intent(activity, Permissions.class).putExtra("permmisionType", Permissions.PermmisionType.Camera));
                        } else {
                            // Goes through the public overload, which names a new work file before
                            // opening the gallery.
                            startGallery(callback);
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // Cancelling the chooser ends the flow with no message.
                        error(null);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        activity.startActivity(new Intent(activity, Permissions.class).putExtra("permmisionType", Permissions.PermmisionType.ReadWrite));
    }

    private void startGallery() {
        try {
            final Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Wrapped in a chooser; the picked URI returns as PICK_FROM_FILE.
            activity.startActivityForResult(Intent.createChooser(intent, "Choose Gallery"), PICK_FROM_FILE);
        } catch (final ActivityNotFoundException ignored) {
            error("No gallery app found");
        }
    }

    private void startImageCaptureCamera() {
        try {
            // A fresh name here replaces the one set by the start method.
            workImageFile = new File(StorageUtils.getAppCacheDir(), "ImageCapture" + Utils.getTimestamp() + ".jpg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            final Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mImageCaptureUri = Uri.fromFile(workImageFile);

            // Pick front facing camera first if asked
            if (openFrontCameraFirst) {
                iCamera.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
            }

            // The camera saves the full image into workImageFile, so on return only the URI is
            // needed, not the intent data.
            iCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            activity.startActivityForResult(iCamera, PICK_FROM_CAMERA);
        } catch (final Exception ignored) {
            error("No camera app found");
        }
    }

    /**
     * Receives the result file, either output or workImageFile, or null when no path could be
     * resolved.
     */
    public interface ImageCaptureComplete extends OnComplete<File> {
        void complete(File object);
    }
}
