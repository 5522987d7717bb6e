/*
 * Prepares and launches a share screen. A constructor copies the given values and, when an image
 * URL is present, downloads the image into the app directory. start then builds an Intent for the
 * phone or tablet share activity. It passes the text, URL, image URL, app name and, if the
 * download succeeded, the local file path as extras. Finally it opens the activity with a push-up
 * animation.
 */
package com.selrelix.library.controller;

import android.content.Intent;

import com.selrelix.library.R;
import com.selrelix.library.controller.activity.ShareActivity;
import com.selrelix.library.controller.activity.ShareTabletActivity;
import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class OpenShareActivity {

	File imageFile = null;
	SuperActivity activity;
	String appName, imageUrl, text, url, file_name = "";

	public OpenShareActivity(SuperActivity activity, String appName, String imageUrl, String text, String url) {
		this.activity = activity;
		this.appName = appName;
		this.imageUrl = imageUrl;
		this.text = text;
		this.url = url;

		// The download runs synchronously here. An IOException is swallowed and clears imageFile,
		// so no path extra is sent.
		if (imageUrl != null) {
			try {
				// file_name still holds its empty initial value here, so this constructor always
				// saves to Share.jpg, replacing any earlier share image.
				if (file_name.length() == 0) {
					imageFile = new File(StorageUtils.getAppDir(), "Share.jpg");
				} else {
					imageFile = new File(StorageUtils.getAppDir(), file_name);
				}

				saveImage(imageUrl, imageFile.getAbsolutePath());
			} catch (IOException e) {
				imageFile = null;
			}
		}
	}

	public OpenShareActivity(SuperActivity activity, String appName, String imageUrl, String text, String url, String file_name) {
		this.activity = activity;
		this.appName = appName;
		this.imageUrl = imageUrl;
		this.text = text;
		this.url = url;
		this.file_name = file_name;

		if (imageUrl != null) {
			try {
				// The caller's name is used as given; a null name throws from the File
				// constructor, which the IOException handler does not catch.
				imageFile = new File(StorageUtils.getAppDir(), file_name);
				saveImage(imageUrl, imageFile.getAbsolutePath());
			} catch (IOException e) {
				imageFile = null;
			}
		}
	}

	public void start(boolean isTablet) {
		Intent intent;

		if (isTablet) {
			intent = new Intent(activity, ShareTabletActivity.class);
		} else {
			intent = new Intent(activity, ShareActivity.class);
		}

		if (imageFile != null) {
			intent.putExtra("imageFilePath", imageFile.getAbsolutePath());
		}

		intent.putExtra("text", text);
		intent.putExtra("url", url);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("appName", appName);

		activity.startActivity(intent);
		// An exit animation of 0 means the current activity leaves without one.
		activity.overridePendingTransition(R.anim.push_up, 0);
	}

	/**
	 * Same as start(false).
	 */
	public void start() {
		Intent intent = new Intent(activity, ShareActivity.class);

		if (imageFile != null) {
			intent.putExtra("imageFilePath", imageFile.getAbsolutePath());
		}

		intent.putExtra("text", text);
		intent.putExtra("url", url);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("appName", appName);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_up, 0);
	}

	/**
	 * Copies the stream in 2048-byte chunks until read returns -1. Try-with-resources closes both
	 * streams even when a read or write fails, and the IOException reaches the caller. An existing
	 * destination file is overwritten.
	 */
	public void saveImage(String imageUrl, String destinationFile) throws IOException {
		URL url = new URL(imageUrl);
		try (InputStream is = url.openStream(); OutputStream os = new FileOutputStream(destinationFile)) {
			byte[] b = new byte[2048];
			int length;

			while ((length = is.read(b)) != -1) {
				os.write(b, 0, length);
			}
		}
	}

}
