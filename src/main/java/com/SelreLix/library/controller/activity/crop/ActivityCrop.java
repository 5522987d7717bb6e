/*
 * Lets the user crop and rotate an image and writes the result at a requested size. A caller fills
 * the static fields through init and then starts the activity. onCreate builds a working file in
 * the cache on the thread pool, either downscaled or copied, and then, on the UI thread, places
 * the crop selection and applies the EXIF rotation. The rotate buttons rewrite the working file
 * and add to rotated, and the selection is rebuilt after each one. Saving maps the selection back
 * into the original's coordinates, decodes just that region, scales and rotates it, writes a PNG
 * and returns its path under OUTPUT.
 */
package com.selrelix.library.controller.activity.crop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.controller.activity.crop.lib.CropImageView;
import com.selrelix.library.controller.activity.crop.lib.HighlightView;
import com.selrelix.library.controller.activity.crop.view.LayoutCrop;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.ImageUtils;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.utils.Utils;
import com.selrelix.library.view.DialogFactory;

import org.apache.commons.io.FileUtils;

import java.io.File;

public final class ActivityCrop extends SuperActivity {

	private Bitmap bitmap;
	/**
	 * Net degrees applied to the working file by the rotate methods; it can go negative or past
	 * 360 until save folds it into 0..359.
	 */
	protected int rotated = 0;

	private LayoutCrop layout;
	private CropImageView cropImageView;
	private HighlightView mCrop;

	public static final String OUTPUT = "OUTPUT";
	/**
	 * Static state written by init and read by the instance, so init must run before the activity
	 * is created; onDestroy clears image, output and displayDimens.
	 */
	private static File output;
	private static File image;
	private static DimensionsRect requestedOutputDiments;
	private static DimensionsRect displayDimens;
	private static DimensionsRect originalImageDimens;
	private static File workImageFile;
	private static int minSize;
	
	/**
	 * Set only after the cropped file is written; the finally block in save reads it to decide
	 * whether to show the error.
	 */
	private boolean complete;

	/**
	 * Records the files and output size, then sizes the working copy: its width is 1.5 times the
	 * screen width and its height keeps the original's aspect ratio, so a 1080-wide screen and a
	 * 4000x3000 image give 1620x1215. minSize is 10% of the screen's smaller side, 108 for a 1080
	 * side.
	 */
	public static void init(final File rawImage, final File croppedOutput,
							final DimensionsRect outDimens) {
		image = rawImage;
		output = croppedOutput;
		requestedOutputDiments = outDimens;
		originalImageDimens = ImageUtils.getOutDimens(rawImage);
		int w = (int)(Config.getScreenDimens().getWidth() * 1.5);
		int h = (int)(w * ((float)originalImageDimens.getHeight() / originalImageDimens.getWidth()));
		displayDimens = new DimensionsRect(w, h);
		minSize = (int) Math.round(Config.getScreenDimens().getSmallSide() * 0.1);
		// The timestamp gives each session its own working file in the app cache.
		workImageFile = new File(StorageUtils.getAppCacheDir(), "crop" + Utils.getTimestamp() + ".png");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		try {
			// The throw lands in the catch below, so a missing init shows the error dialog and
			// closes the screen instead of crashing.
			if (image == null) {
				throw new RuntimeException("call init first!");
			}
			layout = new LayoutCrop(this);
			setContentView(layout);
			cropImageView = layout.getCropImageView();
			AndroidUtils.checkSDCardDialog(this);
			setupViews();
			final Dialog dialog = DialogFactory.showProgress(this);
			// Building the working file runs off the UI thread; setupCrop and fixOrientation read
			// that file, so they are posted only after setupImage returns.
			Config.getThreadPool().submit(
					new Runnable() {
						@Override
						public void run() {
							try {
								setupImage();								
								runOnUiThread(new Runnable() {									
									@Override
									public void run() {
										dialog.dismiss();
										setupCrop();
										fixOrientation();
									}
								});
							}
							catch (Exception e) {
								e.printStackTrace();
								showError();
							}
						}
					});
		}
		catch (Throwable e) {
			e.printStackTrace();
			showError();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing image makes a later start without a fresh init fail the check in onCreate.
		image = null;
		output = null;
		displayDimens = null;
		if (workImageFile != null) {
			try {
				workImageFile.delete();
			}
			catch (Exception ignore) {
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, such as switching apps, ends the crop screen rather than letting it resume
		// later.
		if (!isFinishing()) {
			finish();
		}
	}

	protected void showError() {
		// Posted to the UI thread because background tasks call it; the dialog's click listener
		// closes the activity.
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog dialog = DialogFactory.createAlert(ActivityCrop.this, 0, 0,
						-1, -1, 0, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								ActivityCrop.this.finish();
							}
						});
				dialog.setMessage("Could not proccess image, not enough memory on the device.");
				dialog.show();
			}
		});
	}

	/**
	 * Returns the output path as the OUTPUT extra with RESULT_OK; it is called from the save
	 * worker thread, hence the post.
	 */
	private void complete() {
		runOnUiThread(new Runnable() {
			public void run() {
				Intent i = new Intent();
				i.putExtra(OUTPUT, output.getAbsolutePath());
				setResult(RESULT_OK, i);
				ActivityCrop.this.finish();
			};
		});
	}

	private void fixOrientation() {		
		try {
			ExifInterface exif = new ExifInterface(image.getAbsolutePath());
			// A missing tag defaults to 1, normal. Only the three pure rotations are handled, so
			// mirrored orientations leave the image as it is, and EXIF read errors are only
			// logged.
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotateRight();
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				rotateUpright();
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				rotateLeft();
				break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rotates the working file in place by -90 degrees on the thread pool and records -90 in
	 * rotated. The selection is then rebuilt on the UI thread, since the old one no longer fits
	 * the new shape.
	 */
	private void rotateLeft() {
		final Dialog progress = DialogFactory.showProgress(this);
		Config.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(workImageFile.getAbsolutePath());
					ImageUtils.bitmapToJPEG(ImageUtils.rotate(bitmap, -90), workImageFile);
					rotated -= 90;
					bitmap.recycle();
					System.gc();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setupCrop();
						}
					});

				}
				catch (Throwable e) {
					e.printStackTrace();
					showError();
				}
				finally {
					// The dialog is dismissed whether or not the rotation succeeded.
					progress.dismiss();
				}
			}
		});
	}

	/**
	 * Same steps as rotateLeft with +90; fixOrientation also uses it for the EXIF 90 case.
	 */
	private void rotateRight() {
		final Dialog progress = DialogFactory.showProgress(this);
		Config.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(workImageFile.getAbsolutePath());
					ImageUtils.bitmapToJPEG(ImageUtils.rotate(bitmap, 90), workImageFile);
					rotated += 90;
					bitmap.recycle();
					System.gc();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setupCrop();
						}
					});

				}
				catch (Throwable e) {
					e.printStackTrace();
					showError();
				}
				finally {
					progress.dismiss();
				}
			}
		});
	}

	/**
	 * Turns the working file by 180 degrees; it is called only from fixOrientation.
	 */
	private void rotateUpright() {
		final Dialog progress = DialogFactory.showProgress(this);
		Config.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(workImageFile.getAbsolutePath());
					ImageUtils.bitmapToJPEG(ImageUtils.rotate(bitmap, 180), workImageFile);
					rotated += 180;
					bitmap.recycle();
					System.gc();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setupCrop();
						}
					});

				}
				catch (Throwable e) {
					e.printStackTrace();
					showError();
				}
				finally {
					progress.dismiss();
				}
			}
		});

	}

	private void save() {
		// Without an output file there is nowhere to write, so the activity just closes.
		if (output == null) {
			finish();
			return;
		}
		final Dialog progress = DialogFactory.showProgress(this);
		// It cannot be cancelled, so the user waits for the worker, which dismisses it.
		progress.setCancelable(false);

		final RectF cropRect = new RectF(mCrop.getCropRect());
		Matrix matrix = new Matrix();
		matrix.reset();
		// Scale from working-file to original coordinates. It is applied only when either factor
		// exceeds 1, as when setupImage wrote a shrunk copy; a copied file already uses the
		// original's coordinates.
		float sX = originalImageDimens.width() / displayDimens.width();
		float sY = originalImageDimens.height() / displayDimens.height();
		if (sX > 1 || sY > 1) {
			matrix.postScale(sX, sY);
			matrix.mapRect(cropRect);
		}

		// Fold the net rotation into 0..359: -90 % 360 is -90, and adding 360 gives 270; 450
		// becomes 90.
		rotated %= 360;
		if (rotated < 0) {
			rotated += 360;
		}
		final int rot = rotated;

		// The selection lives in the rotated working image, and each case maps it back into the
		// unrotated original. Rotating by -rot about the origin fixes the width and height,
		// swapped for 90 and 270, and offsetTo then places the corner.
		switch (rot) {
		case 180:
			// For 180 with a 4000x3000 original, selection (100,200,1100,900) gets left 2900 and
			// top 2100, giving (2900,2100,3900,2800).
			float x = originalImageDimens.getWidth() - cropRect.right;
			float y = originalImageDimens.getHeight() - cropRect.bottom;
			matrix.reset();
			matrix.postRotate(-rot);
			matrix.mapRect(cropRect);
			cropRect.offsetTo(x, y);
			break;
		case 90:
			// For 90 the original's left is the selection's top, and its top is the original
			// height minus the right edge: with height 3000, (100,200,1100,900) becomes
			// (200,1900,900,2900).
			y = cropRect.top;
			x = originalImageDimens.getHeight() - cropRect.right;
			matrix.reset();
			matrix.postRotate(-rot);
			matrix.mapRect(cropRect);
			cropRect.offsetTo(y, x);
			break;
		case 270:
			// For 270 the original's left is the original width minus the bottom edge, and its top
			// is the selection's left.
			x = originalImageDimens.getWidth() - cropRect.bottom;
			y = cropRect.left;
			matrix.reset();
			matrix.postRotate(-rot);
			matrix.mapRect(cropRect);
			cropRect.offsetTo(x, y);
			break;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the decoded region at its pixel size, with no density scaling.
		options.inScaled = false;

		complete = false;
		Config.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				BitmapRegionDecoder decoder = null;
				try {
					// Decodes only the selected region of the original, so the full-size image is
					// never loaded.
					decoder = BitmapRegionDecoder.newInstance(image.getAbsolutePath(), false);
					Rect irec = new Rect();
					cropRect.round(irec);

					Bitmap inputBitmap = decoder.decodeRegion(irec, options);
					Bitmap bitmap = null;
					// For 90 and 270 the final rotation swaps the axes, so the region is first
					// scaled to height by width and ends up at the requested width by height.
					if(rot == 90 || rot == 270){
						bitmap = Bitmap.createScaledBitmap(inputBitmap, requestedOutputDiments.getHeight(), requestedOutputDiments.getWidth(), true);
					}
					else{
						bitmap = Bitmap.createScaledBitmap(inputBitmap, requestedOutputDiments.getWidth(), requestedOutputDiments.getHeight(), true);						
					}
					// createScaledBitmap can return the same bitmap when no scaling is needed, and
					// recycling it then would break the following steps.
					if (bitmap != inputBitmap) {
						inputBitmap.recycle();
					}
					inputBitmap = ImageUtils.rotate(bitmap, rotated);
					ImageUtils.PNGJbitmapToPNG(inputBitmap, output);
					inputBitmap.recycle();
					System.gc();
					complete = true;
					complete();
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
				finally {
					progress.dismiss();
					if (decoder != null) {
						decoder.recycle();
					}
					// A thrown error and any other early exit both leave complete false, so the
					// error dialog comes from here rather than from the catch.
					if(!complete){
						showError();
					}
				}
			}
		});
	}

	/**
	 * Loads the working file into the view and places one selection over it. It runs after setup
	 * and after each rotation, replacing any earlier selection.
	 */
	private void setupCrop() {
		bitmap = BitmapFactory.decodeFile(workImageFile.getAbsolutePath());
		cropImageView.setImageBitmapResetBase(bitmap, true);

		// Centres the image only when the view shows it at scale 1.
		if (cropImageView.getScale() == 1F) {
			cropImageView.center(true, true);
		}

		HighlightView hv = new HighlightView(cropImageView);
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		Rect imageRect = new Rect(0, 0, width, height);

		// Centered selection sized to 80% of the smaller side, with the requested aspect ratio.
		final int cropWidth = (int) (Math.min(width, height) * 0.8F);
		// Height follows the requested aspect ratio: a 1620x1215 working image with a 600x400
		// request gives 972x648 placed at (324,283).
		final int cropHeight = (int) (cropWidth * ((float) requestedOutputDiments.getHeight() / requestedOutputDiments.getWidth()));

		final int x = (int) ((width - cropWidth) / 2F);
		final int y = (int) ((height - cropHeight) / 2F);

		RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);

		hv.setup(cropImageView.getImageMatrix(), imageRect, cropRect, minSize, true);
		// Clearing first leaves exactly one highlight, so index 0 is the one just added.
		cropImageView.mHighlightViews.clear();
		cropImageView.add(hv);
		mCrop = cropImageView.mHighlightViews.get(0);

		mCrop.setFocus(true);
		cropImageView.invalidate();
	}

	private void setupImage() throws Exception {
		// Writes a PNG shrunk to displayDimens only when the original's larger side exceeds the
		// working size; otherwise a plain file copy keeps the original's pixels.
		if(originalImageDimens.getBigSide() > displayDimens.getBigSide()){
			Bitmap bmp = ImageUtils.createScaledBitmap(image, displayDimens);
			ImageUtils.PNGJbitmapToPNG(bmp, workImageFile);
			bmp.recycle();
			System.gc();
		}
		else{
			FileUtils.copyFile(image, workImageFile);
		}
	}

	/**
	 * Wires the save, discard and two rotate buttons; discard reports RESULT_CANCELED before
	 * closing.
	 */
	private void setupViews() {
		layout.getSaveBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				save();
			}
		});
		layout.getDiscradBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				rotateLeft();
			}
		});
		layout.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				rotateRight();
			}
		});
	}
}
