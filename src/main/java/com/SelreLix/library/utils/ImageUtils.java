/*
 * Static helpers around Android bitmaps and image files. The file-based methods first read only
 * the image header through decodeBounds. createScaledBitmap uses that size to pick a subsample
 * before the real decode. The two write methods share compress, which opens, writes and closes the
 * target file.
 */
package com.selrelix.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.selrelix.library.model.DimensionsRect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image file checks, scaling, rotation and encoding. No method recycles the bitmap it is given;
 * callers own their bitmaps.
 */
public final class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * True only for an existing, non-empty file that decodes as an image.
	 */
	public static boolean isImageFile(final File file) {
		// A missing path, a directory or an empty file is rejected before any decoding is tried.
		if (file == null || !file.isFile() || file.length() == 0) return false;
		final BitmapFactory.Options options = decodeBounds(file);
		// The bounds decode leaves both sides non-positive when it cannot read the bytes.
		return options.outWidth > 0 && options.outHeight > 0;
	}

	/**
	 * The stored pixel size of the image, without EXIF rotation. An unreadable file gives
	 * non-positive sides.
	 */
	public static DimensionsRect getOutDimens(final File file) {
		if (file == null) return new DimensionsRect(0, 0);
		final BitmapFactory.Options options = decodeBounds(file);
		return new DimensionsRect(options.outWidth, options.outHeight);
	}

	/**
	 * A copy turned clockwise by degrees (negative turns counter-clockwise). A whole turn gives the
	 * input itself.
	 */
	public static Bitmap rotate(final Bitmap bitmap, final int degrees) {
		// Java's remainder keeps the sign, so 0, 360, -360 and 720 all return early, while 450
		// goes on and turns like 90.
		if (degrees % 360 == 0) return bitmap;
		final Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The result is the bounding box of the turned image, so a quarter turn of 400x300 gives
		// 300x400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void bitmapToJPEG(final Bitmap bitmap, final File file) throws IOException {
		compress(bitmap, Bitmap.CompressFormat.JPEG, 100, file);
	}

	/**
	 * Writes the bitmap losslessly as PNG, replacing the file's contents.
	 */
	public static void PNGJbitmapToPNG(final Bitmap bitmap, final File file) throws IOException {
		compress(bitmap, Bitmap.CompressFormat.PNG, 100, file);
	}

	/**
	 * A new bitmap mirrored left to right; never the input.
	 */
	public static Bitmap PNGJflipHorizontally(final Bitmap bitmap) {
		final Matrix matrix = new Matrix();
		matrix.preScale(-1, 1);
		final Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		// Bitmap.createBitmap may hand back its source unchanged, so that case is copied to keep
		// the result a separate, mutable bitmap.
		return flipped != bitmap ? flipped : bitmap.copy(bitmap.getConfig(), true);
	}

	/**
	 * Decodes the file subsampled by a power of two that keeps it at least as large as dimens,
	 * then scales it to exactly dimens' width and height.
	 */
	public static Bitmap createScaledBitmap(final File file, final DimensionsRect dimens) throws IOException {
		final int width = dimens.getWidth(), height = dimens.getHeight();
		final BitmapFactory.Options bounds = decodeBounds(file);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || width <= 0 || height <= 0) {
			throw new IOException("Cannot scale " + file + " to " + width + "x" + height);
		}
		int sample = 1;
		// Doubles sample while halving once more still covers the target. For 4000x3000 to
		// 1000x750: 2000x1500 fits, so 2; 1000x750 fits, so 4; 500x375 does not, so the decode
		// uses 4 and yields 1000x750.
		while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		final Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (decoded == null) throw new IOException("Cannot decode " + file);
		final Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
		// The subsampled bitmap is owned here, so it is freed unless createScaledBitmap returned
		// it as the result.
		if (scaled != decoded) decoded.recycle();
		return scaled;
	}

	private static BitmapFactory.Options decodeBounds(final File file) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// No pixels are allocated and only outWidth and outHeight are filled, so the returned
		// bitmap is ignored.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return options;
	}

	private static void compress(final Bitmap bitmap, final Bitmap.CompressFormat format, final int quality, final File file) throws IOException {
		final OutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(format, quality, out)) throw new IOException("Cannot write " + file);
		} finally {
			// The stream is closed even when compress fails and throws.
			out.close();
		}
	}
}
