/*
 * Finds the app's cache and files directories through the shared Config context. Both getters go
 * through existing, which prefers the external directory and falls back to internal storage.
 * newTempFile creates its files in the cache directory.
 */
package com.selrelix.library.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.selrelix.library.model.Config;

import java.io.File;
import java.io.IOException;

/**
 * The app's directories. Both live on the app's own external storage when there is one, because
 * their files are handed to other apps by file uri, and fall back to internal storage otherwise.
 */
public final class StorageUtils {

	private StorageUtils() {
	}

	/**
	 * Temp files. Config.init empties it on every start. Always an existing directory.
	 */
	public static File getAppCacheDir() {
		final Context context = Config.getContext();
		return existing(context.getExternalCacheDir(), context.getCacheDir());
	}

	/**
	 * Files that must survive a restart. Always an existing directory.
	 */
	public static File getAppDir() {
		final Context context = Config.getContext();
		return existing(context.getExternalFilesDir(null), context.getFilesDir());
	}

	public static boolean hasExternalStoragePermission() {
		return Config.getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * A new, empty, uniquely named file in the cache directory; extension comes without the dot.
	 */
	public static File newTempFile(final String extension) throws IOException {
		// For "pdf" the name is tmp, then random digits, then .pdf.
		return File.createTempFile("tmp", "." + extension, getAppCacheDir());
	}

	private static File existing(final File preferred, final File fallback) {
		// The external directory is null when no external storage is mounted. It is taken only if
		// it exists or can be made, and is writable.
		if (preferred != null && (preferred.isDirectory() || preferred.mkdirs()) && preferred.canWrite()) return preferred;
		fallback.mkdirs();
		return fallback;
	}
}
