/*
 * Records a video through VideoCaptureActivity into a temporary file and moves it to the requested
 * path on success. The constructor registers for activity results, and start launches capture with
 * request code 7894. The matching result renames or deletes the temp file, tells the callback and
 * unregisters.
 */
package com.selrelix.library.controller;

import android.app.Activity;
import android.content.Intent;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.utils.StorageUtils;

import java.io.File;
import java.util.Random;

public class VideoCapture implements OnActivityResultListener {

	public interface MyCallback {
		public void complete(Boolean isCompleted);
	}

	SuperActivity activity;
	String path, temp;
	MyCallback callback;

	public VideoCapture(SuperActivity activity, String path, MyCallback  callback) {
		this.activity = activity;
		this.path = path;
		// The random number from 0 to 100 is followed by a literal 0; e.g. 37 gives temp370.mp4.
		this.temp = StorageUtils.getAppDir() + "/temp" + new Random().nextInt(101) + "0.mp4";
		this.callback = callback;
		this.activity.addOnActivityResultListener(this);
	}

	public void start() {
		Intent intent = new Intent(activity, VideoCaptureActivity.class).putExtra("temp", temp);
		activity.startActivityForResult(intent, 7894);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 7894) {
			if (callback != null) {
				boolean moved = false;
				try {
					if (resultCode == Activity.RESULT_OK) {
						moved = new File(temp).renameTo(new File(path));
					} else {
						new File(temp).delete();
					}
				} catch (Exception e) {
				}

				// Reports whether the recording reached path.
				callback.complete(moved);
			}

			if (activity != null) {
				activity.removeOnActivityResultListener(this);
			}
		}
	}
}
