/*
 * Runs one camera at a time through static state shared by all callbacks. start binds a
 * SurfaceView, whose holder callbacks open the camera when the surface is created, then configure
 * it and start the preview when the surface changes. takePicture on the back camera starts
 * autofocus and shoots once focus succeeds; the front camera shoots at once. The JPEG bytes are
 * written to a temporary file on Config's thread pool and passed to the callback set with
 * setTakePictureCallback, and errors go to onError. stop releases the camera and clears the
 * surface, preview size and callback, and resets the camera id.
 */
package com.selrelix.library.controller;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.utils.UIUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public enum CameraManager
{
	instance;

	/**
	 * Camera.open takes these ids; takePicture and surfaceChanged compare camId against them to
	 * choose focus and flash handling.
	 */
	public static final int backCameraID = 0, frontCameraID = 1;
	public static Context context;
	/**
	 * Counts autofocus callbacks for one takePicture: reset to 0 there, and set to
	 * Integer.MAX_VALUE once focus succeeds or gives up.
	 */
	private static final AtomicInteger autoFocusCount = new AtomicInteger(0);
	private static Camera camera;
	private static int camId = CameraManager.backCameraID;
	/**
	 * Reads surfaceView and previewSize when it runs, not when posted; start posts it to the
	 * view's queue so the resize runs on the UI thread.
	 */
	private static final Runnable fixSizeTask = new Runnable()
	{
		@Override
		public void run()
		{
			UIUtils.setLayoutDimens(CameraManager.surfaceView, CameraManager.previewSize.getWidth(), CameraManager.previewSize.getHeight());
		}
	};
	private static DimensionsRect previewSize;
	private static final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
		{
			// camera is null when Camera.open failed in surfaceCreated or after stop, and then no
			// configuration is attempted.
			if (CameraManager.camera == null) return;

			try
			{
				// The preview is stopped before orientation and parameters change, and restarted
				// at the end of this method each time the surface changes.
				CameraManager.camera.stopPreview();
				AndroidUtils.fixCameraDisplayOrientation(CameraManager.camId, CameraManager.camera);

				final Camera.Parameters cParams = CameraManager.camera.getParameters();

				// JPEG support is checked by unboxing the supported formats into an int array;
				// when JPEG is absent, the default format stays.
				if (ArrayUtils.contains(ArrayUtils.toPrimitive(cParams.getSupportedPictureFormats().toArray(new Integer[0])), ImageFormat.JPEG))
					cParams.setPictureFormat(ImageFormat.JPEG);

				cParams.getSupportedPreviewSizes();

				cParams.setJpegQuality(100);

				final List<Camera.Size> sizes = cParams.getSupportedPictureSizes();
				Camera.Size bestSize = CameraManager.camera.new Size(0, 0);

				// Keeps a size only if it is strictly larger in both width and height than the
				// current best, starting from 0 × 0, so list order matters: 4000×2250 followed by
				// 4000×3000 keeps 4000×2250, because 4000 is not greater than 4000.
				for (final Camera.Size s : sizes)
					if ((s.width > bestSize.width) && (s.height > bestSize.height)) bestSize = s;

				cParams.setPictureSize(bestSize.width, bestSize.height);

				// Flash and autofocus are set only for the back camera, which matches takePicture
				// using autofocus only there, and only where it has them: setParameters refuses a
				// mode the camera lacks.
				if (CameraManager.camId == CameraManager.backCameraID)
				{
					if (cParams.getSupportedFlashModes() != null && cParams.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO))
						cParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					if (cParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
						cParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}

				// setParameters throws on any unsupported value; the catch then reports through
				// onError and the preview is not restarted.
				CameraManager.camera.setParameters(cParams);
				CameraManager.camera.setPreviewDisplay(holder);
				CameraManager.camera.startPreview();
			}
			catch (final Throwable e)
			{
				e.printStackTrace();
				CameraManager.onError.error("Error initializing camera parameters");
			}
		}

		@Override
		public void surfaceCreated(final SurfaceHolder holder)
		{
			try
			{
				// Opens the id set by setCamId, so setCamId must come before the surface is
				// created; a failed open leaves camera null.
				CameraManager.camera = Camera.open(CameraManager.camId);
			}
			catch (final Throwable e)
			{
				e.printStackTrace();
				CameraManager.onError.error("Error creating surface");
			}
		}

		@Override
		public void surfaceDestroyed(final SurfaceHolder holder)
		{
		}
	};
	private static SurfaceHolder surfaceHolder;
	private static SurfaceView surfaceView;
	private static OnComplete<File> takePictureCallback;
	/**
	 * The default handler ignores msg and shows the same toast; setOnError replaces it, and stop
	 * does not restore it.
	 */
	private static OnError onError = new OnError()
	{
		@Override
		public void error(final String msg)
		{
			// Posted to the main thread, since a picture that fails to save is reported from the
			// pool.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(Config.getContext(), "Error accessing the camera", Toast.LENGTH_LONG).show();
				}
			});
		}
	};
	private static final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
	{
		@Override
		public void onAutoFocus(final boolean success, final Camera camera)
		{
			try
			{
				// Counts every callback, including the first one. Results 1 to 10 retry on
				// failure, and a failure on the 11th gives up and reports the error. That makes at
				// most 11 focus attempts.
				if ((CameraManager.autoFocusCount.addAndGet(1) > 10) && (!success))
				{
					Toast.makeText(Config.getContext(), "No focus!", Toast.LENGTH_LONG).show();
					CameraManager.autoFocusCount.set(Integer.MAX_VALUE);
					CameraManager.onError.error("No focus!");
				}
				else if (!success) camera.autoFocus(this);
				else
				{
					CameraManager.autoFocusCount.set(Integer.MAX_VALUE);
					// Focus succeeded: the shot uses the no-op shutter callback, no raw callback
					// and the JPEG callback.
					camera.takePicture(CameraManager.shutterCallback, null, CameraManager.pictureCallback);
				}
			}
			catch (final Throwable e)
			{
				e.printStackTrace();
				CameraManager.onError.error("Error taking picture");
			}
		}
	};

	/**
	 * NO-OP
	 */
	private static final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
	{
		@Override
		public void onShutter()
		{
		}
	};
	private static final Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(final byte[] data, final Camera camera)
		{
			// The file is written on the pool thread, so the callback's complete runs off the
			// camera callback thread. The callback is read now, so a stop() before the pool task
			// runs does not lose the picture.
			final OnComplete<File> callback = CameraManager.takePictureCallback;
			Config.getThreadPool().submit(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						final File file = StorageUtils.newTempFile("jpg");
						FileUtils.writeByteArrayToFile(file, data);
						System.gc();
						// If no callback was set before the shot, complete throws and the catch
						// reports "Error on picture taken".
						callback.complete(file);
					}
					catch (final Throwable e)
					{
						CameraManager.onError.error("Error on picture taken");
					}
				}
			});
		}
	};

	public static Camera getCamera()
	{
		return CameraManager.camera;
	}

	public static DimensionsRect getPreviewSize()
	{
		return CameraManager.previewSize;
	}

	public static SurfaceHolder getSurfaceHolder()
	{
		return CameraManager.surfaceHolder;
	}

	public static SurfaceView getSurfaceView()
	{
		return CameraManager.surfaceView;
	}

	/**
	 * Read by the next surfaceCreated and by later surfaceChanged and takePicture calls; an id
	 * other than the two constants still opens that camera, but takePicture then does nothing.
	 */
	public static void setCamId(final int camID)
	{
		CameraManager.camId = camID;
	}

	public static void setOnError(final OnError onError)
	{
		CameraManager.onError = onError;
	}

	public static void setTakePictureCallback(final OnComplete<File> callback)
	{
		CameraManager.takePictureCallback = callback;
	}

	public static void start(final SurfaceView surfaceView, final DimensionsRect previewSize)
	{
		try
		{
			CameraManager.surfaceView = surfaceView;
			CameraManager.previewSize = previewSize;

			surfaceView.post(CameraManager.fixSizeTask);
			surfaceView.setKeepScreenOn(true);

			CameraManager.surfaceHolder = surfaceView.getHolder();

			AndroidUtils.compatSetSurfaceHolderType(CameraManager.surfaceHolder);

			// Only surfaceCallback opens the camera, so nothing is opened until the holder reports
			// the surface created.
			CameraManager.surfaceHolder.addCallback(CameraManager.surfaceCallback);

			/* -- toggle visibility to force a repaint -- */
			CameraManager.surfaceView.setVisibility(View.GONE);
			CameraManager.surfaceView.setVisibility(View.VISIBLE);
		}
		catch (final Throwable e)
		{
			e.printStackTrace();
			CameraManager.onError.error("Error initializing camera");
		}
	}

	public static void stop()
	{
		// The camera is released before its reference is dropped so the device is free for the
		// next Camera.open, and the callback is removed so a later surface event cannot reopen it.
		if (CameraManager.camera != null)
		{
			CameraManager.camera.stopPreview();
			CameraManager.camera.setPreviewCallback(null);
			CameraManager.camera.release();
		}

		if (CameraManager.surfaceHolder != null)
			CameraManager.surfaceHolder.removeCallback(CameraManager.surfaceCallback);

		CameraManager.camera = null;
		CameraManager.surfaceHolder = null;

		UIUtils.unbind(CameraManager.surfaceView);

		CameraManager.surfaceView = null;

		CameraManager.previewSize = null;
		// A front-camera session must call setCamId again before the next start.
		camId = CameraManager.backCameraID;
		CameraManager.takePictureCallback = null;

		System.gc();
	}

	public static void takePicture()
	{
		if (CameraManager.camera == null)
		{
			CameraManager.onError.error("Camera is uninitialized");

			return;
		}

		try
		{
			// Back camera: the counter restarts at 0 and the autofocus callback takes the picture;
			// the front camera shoots without focusing. The file arrives later through
			// takePictureCallback.
			if (CameraManager.camId == CameraManager.backCameraID)
			{
				CameraManager.autoFocusCount.set(0);
				CameraManager.camera.autoFocus(CameraManager.autoFocusCallback);
			}
			else if (CameraManager.camId == CameraManager.frontCameraID)
				CameraManager.camera.takePicture(CameraManager.shutterCallback, null, CameraManager.pictureCallback);
		}
		catch (final Throwable e)
		{
			e.printStackTrace();
			CameraManager.onError.error("Error starting focus");
		}
	}
}
