/*
 * Collects independent static helpers: device and app facts, compatibility wrappers for older API
 * levels, camera preview rotation, mapping of uris to file paths, a font cache, and launching
 * other apps' screens. Each helper fetches what it needs from Config.getContext at call time, so
 * none keeps state except typefaces, which getTypfaceFromRes fills under the class lock. The
 * intent helpers check for or catch a missing target app and fall back to a boolean answer, a web
 * page or a toast.
 */
package com.selrelix.library.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.view.DialogFactory;
import com.selrelix.library.view.SuperTextView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Device, app and intent helpers. Everything reads the application context from Config, so
 * Config.init must have run. Only the methods whose callers can take an exception may throw.
 */
public final class AndroidUtils {

	/**
	 * Keyed by raw resource id; read and written only inside the synchronized getTypfaceFromRes.
	 */
	private static final HashMap<Integer, Typeface> typefaces = new HashMap<Integer, Typeface>();

	private AndroidUtils() {
	}

	/**
	 * When the storage used for image work is not writable, tells the user and finishes the
	 * activity once the alert is closed. Otherwise does nothing.
	 */
	public static void checkSDCardDialog(final SuperActivity activity) {
		final File dir = StorageUtils.getAppCacheDir();
		// Both checks are needed, because the directory may exist yet be read-only.
		if (dir.isDirectory() && dir.canWrite()) return;
		final AlertDialog dialog = DialogFactory.createAlertWithFinish(activity, 0, 0);
		dialog.setMessage("The device storage is not available, so the image cannot be processed.");
		dialog.show();
	}

	public static int compatGetMaxLines(final TextView textView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) return textView.getMaxLines();
		// Before JELLY_BEAN, TextView has no getMaxLines, so only SuperTextView can answer and any
		// other view counts as one line.
		return textView instanceof SuperTextView ? ((SuperTextView) textView).maxLines() : 1;
	}

	/**
	 * Accepts a null view, a dead observer and a listener that was never added.
	 */
	@SuppressWarnings("deprecation")
	public static void compatRemoveOnGlobalLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (view == null) return;
		final ViewTreeObserver observer = view.getViewTreeObserver();
		// Removing a listener from a dead observer throws, so a dead observer is skipped.
		if (observer == null || !observer.isAlive()) return;
		// removeOnGlobalLayoutListener exists from JELLY_BEAN; older levels only have the older
		// name, removeGlobalOnLayoutListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) observer.removeOnGlobalLayoutListener(listener);
		else observer.removeGlobalOnLayoutListener(listener);
	}

	/**
	 * Devices before API 11 need push buffers for a camera preview surface.
	 */
	@SuppressWarnings("deprecation")
	public static void compatSetSurfaceHolderType(final SurfaceHolder holder) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Turns the preview so it shows upright for the current display rotation; the front camera's
	 * preview is mirrored, so its angle is counted the other way.
	 */
	@SuppressWarnings("deprecation")
	public static void fixCameraDisplayOrientation(final int cameraId, final Camera camera) {
		final Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		final int rotation = ((WindowManager) Config.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int degrees = 0;
		// Turns the Surface rotation constant into degrees; ROTATION_0 keeps 0.
		switch (rotation) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: a front camera at 270 with the display at 0 gives (270 + 0) % 360 = 270,
			// then (360 - 270) % 360 = 90.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			// Example: a back camera at 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0.
			// Adding 360 keeps the value non-negative before the modulo.
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	public static String getAppName() {
		final Context context = Config.getContext();
		// String.valueOf turns the label CharSequence into a String.
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	@SuppressWarnings("deprecation")
	public static int getAppVersionCode() {
		try {
			return Config.getContext().getPackageManager().getPackageInfo(Config.getContext().getPackageName(), 0).versionCode;
		} catch (final PackageManager.NameNotFoundException e) {
			// 0 stands for an unknown version.
			return 0;
		}
	}

	public static String getAppVersionName() {
		try {
			// versionName may be null in the package info; defaultString turns that into "".
			return StringUtils.defaultString(Config.getContext().getPackageManager().getPackageInfo(Config.getContext().getPackageName(), 0).versionName);
		} catch (final PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The device's ANDROID_ID; "" when the system has none. Never null.
	 */
	public static String getDeviceId() {
		return StringUtils.defaultString(Settings.Secure.getString(Config.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/**
	 * The heap limit of this app in MB.
	 */
	public static int getDeviceMemoryClass() {
		return ((ActivityManager) Config.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	public static long getDeviceMemoryMaxHeap() {
		return Runtime.getRuntime().maxMemory();
	}

	public static long getDeviceMemoryCurrentTotalHeap() {
		return Runtime.getRuntime().totalMemory();
	}

	public static long getDeviceMemoryCurrentFreeInHeap() {
		return Runtime.getRuntime().freeMemory();
	}

	/**
	 * The system's available memory in bytes.
	 */
	public static long getDeviceMemoryFree() {
		final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) Config.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info.availMem;
	}

	public static String getDeviceTypeName() {
		// trim drops the space left when the manufacturer or model is missing, so if both are
		// missing the result is "".
		return StringUtils.trim(StringUtils.defaultString(Build.MANUFACTURER) + " " + StringUtils.defaultString(Build.MODEL));
	}

	public static String getOperatingSystem() {
		// Builds "Android " + release + " (API " + level + ")"; a missing release leaves an empty
		// gap.
		return "Android " + StringUtils.defaultString(Build.VERSION.RELEASE) + " (API " + Build.VERSION.SDK_INT + ")";
	}

	/**
	 * The file system path behind a file or content uri, or null when it cannot be found.
	 */
	public static String getPath(final Context context, final Uri uri) {
		try {
			// Order matters: a file uri already holds the path, and only content uris are looked
			// up after that.
			if (uri == null) return null;
			if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
			if (!"content".equalsIgnoreCase(uri.getScheme())) return null;

			// Document uris exist from KITKAT and name their file by a document id, which each
			// provider below splits in its own way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String authority = uri.getAuthority();
				if ("com.android.externalstorage.documents".equals(authority)) {
					// "primary:DCIM/a.jpg"
					final String[] split = docId.split(":", 2);
					// Only the primary volume maps to a known directory; other volumes give null.
					if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
						return Environment.getExternalStorageDirectory() + "/" + split[1];
					}
					return null;
				}
				if ("com.android.providers.downloads.documents".equals(authority)) {
					// Some download ids carry the path itself after "raw:". Other ids must be
					// numbers: a non-numeric one makes parseLong throw, and the outer catch turns
					// that into null.
					if (docId.startsWith("raw:")) return docId.substring(4);
					return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
				}
				if ("com.android.providers.media.documents".equals(authority)) {
					// "image:123"
					final String[] split = docId.split(":", 2);
					Uri contentUri = null;
					if ("image".equals(split[0])) contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					else if ("video".equals(split[0])) contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					else if ("audio".equals(split[0])) contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					// Other media types, or an id with nothing after the colon, give null.
					if (contentUri == null || split.length < 2) return null;
					return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
				}
			}
			// Plain content uris, and document uris from providers not listed above, are asked for
			// their data column directly.
			return getDataColumn(context, uri, null, null);
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A Typeface made from a raw font resource. The font is copied once into a private folder
	 * (not the cache folder, which Config.init empties) and the Typeface is kept per resource.
	 * Null when the resource cannot be read.
	 */
	public static synchronized Typeface getTypfaceFromRes(final int resId) {
		Typeface typeface = typefaces.get(resId);
		if (typeface != null) return typeface;
		try {
			final Context context = Config.getContext();
			final File file = new File(context.getDir("fonts", Context.MODE_PRIVATE), resId + ".ttf");
			// An empty file, as an interrupted copy would leave, is copied again rather than
			// trusted.
			if (!file.isFile() || file.length() == 0) {
				final InputStream in = context.getResources().openRawResource(resId);
				try {
					FileUtils.copyInputStreamToFile(in, file);
				} finally {
					// Closed in finally so the resource stream does not leak when the copy fails.
					in.close();
				}
			}
			typeface = Typeface.createFromFile(file);
			// Only a successful Typeface is cached, so a failed resource is tried again on the
			// next call.
			typefaces.put(resId, typeface);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return typeface;
	}

	/**
	 * Fine location is needed: the location search asks the GPS provider.
	 */
	public static boolean hasGPSPermissions() {
		return Config.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isGPSEnabled() {
		try {
			// A missing location service or a provider error counts as disabled.
			return ((LocationManager) Config.getContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (final Exception e) {
			return false;
		}
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkOnline() {
		try {
			final NetworkInfo info = ((ConnectivityManager) Config.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// No active network gives null, which counts as offline.
			return info != null && info.isConnected();
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * Starts the system crop on the file, writing the result back into the same file at
	 * outDimens. False when no crop app can take it, so the caller can crop by itself.
	 */
	public static boolean startImageCrop(final Activity activity, final int requestCode, final File file, final DimensionsRect outDimens) {
		try {
			// The same file is both the input and EXTRA_OUTPUT, so the crop overwrites the
			// original.
			final Uri uri = Uri.fromFile(file);
			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", outDimens.getWidth());
			intent.putExtra("outputY", outDimens.getHeight());
			// Setting the aspect from the output size keeps the selection at that ratio; for
			// example, 300x200 gives 3:2.
			intent.putExtra("aspectX", outDimens.getWidth());
			intent.putExtra("aspectY", outDimens.getHeight());
			intent.putExtra("scale", true);
			// The crop app writes to the file instead of returning a bitmap in the intent.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// Checked before starting, so a missing crop app gives false instead of an exception.
			if (intent.resolveActivity(activity.getPackageManager()) == null) return false;
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Brings the app's launcher screen to the front, starting it when nothing of the app is open.
	 */
	public static void startOrResumeApp() {
		final Context context = Config.getContext();
		// Null when the package declares no launcher screen, in which case nothing is started.
		final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) return;
		// NEW_TASK is needed because the application context is not an activity; CLEAR_TOP and
		// RESET_TASK_IF_NEEDED bring an existing task back to its launcher screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	/**
	 * Shares text and url to the Twitter app, or to Twitter's web page when the app is missing.
	 */
	public static void startTwitterTweet(final Activity activity, final int requestCode, final String text, final String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// defaultString keeps a null text or url from showing as "null". For example, "Hi" and
			// a link become "Hi " followed by the link.
			intent.putExtra(Intent.EXTRA_TEXT, StringUtils.defaultString(text) + " " + StringUtils.defaultString(url));
			intent.setPackage("com.twitter.android");
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				// Falls back to the web tweet page, with both values URL-encoded through
				// Utils.urlEncode.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
						+ Utils.urlEncode(text) + "&url=" + Utils.urlEncode(url)));
			}
			activity.startActivityForResult(intent, requestCode);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(activity, "Twitter is not available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shares text, and the image when one is given, to WhatsApp. Tells the user when WhatsApp is
	 * not installed.
	 */
	public static void startWhatsappShare(final Activity activity, final int requestCode, final String title, final String text, final Uri imageUri) {
		try {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage("com.whatsapp");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			// A blank title is left out rather than sent as an empty subject.
			if (StringUtils.isNotBlank(title)) intent.putExtra(Intent.EXTRA_SUBJECT, title);
			if (imageUri != null) {
				// With an image, the type says image and the uri goes as EXTRA_STREAM with read
				// permission; without one, the share is plain text.
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.setType("text/plain");
			}
			// There is no resolve check here: a missing app surfaces as ActivityNotFoundException
			// and becomes a toast.
			activity.startActivityForResult(intent, requestCode);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(activity, "WhatsApp is not installed", Toast.LENGTH_LONG).show();
		}
	}

	private static String getDataColumn(final Context context, final Uri uri, final String selection, final String[] selectionArgs) {
		final String column = MediaStore.MediaColumns.DATA;
		// Asks for the single _data column, which holds the file path.
		final Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
		if (cursor == null) return null;
		try {
			if (cursor.moveToFirst()) {
				final int index = cursor.getColumnIndex(column);
				// getColumnIndex gives -1 when the provider lacks the column, and that leads to
				// null.
				if (index >= 0) return cursor.getString(index);
			}
			return null;
		} finally {
			// Closed in finally on every path, including the early returns.
			cursor.close();
		}
	}
}
