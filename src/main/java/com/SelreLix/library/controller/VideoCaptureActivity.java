/*
 * Acts as a thin bridge to the camera app. onCreate checks the path extra, removes any old file at
 * that path and launches the capture intent with the file as its output; onActivityResult judges
 * the outcome; done sets the result code and closes. The temp field is set before the saved-state
 * check, so an instance rebuilt while the camera app runs still knows which file to inspect when
 * the result arrives.
 */
package com.selrelix.library.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;

/**
 * Records a video into the file named by the "temp" extra through the device's camera app, and
 * answers RESULT_OK only when that file was written, RESULT_CANCELED otherwise. It has no screen
 * of its own.
 */
public class VideoCaptureActivity extends Activity {

	/**
	 * Request code for the capture; results that come back under any other request code are
	 * ignored.
	 */
	private static final int CAPTURE = 7895;

	private File temp;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String path = getIntent().getStringExtra("temp");
		if (path == null) {
			done(false);
			return;
		}
		temp = new File(path);
		// After a restart the camera app is already running and answers to this instance.
		if (savedInstanceState != null) return;

		// A file left from an earlier run must not pass for a new recording.
		temp.delete();
		try {
			// The camera app gets a file uri, which newer platforms refuse unless this VM policy
			// check is off.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, CAPTURE);
		} catch (final Exception e) {
			// No camera app, or it refused.
			e.printStackTrace();
			done(false);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CAPTURE) return;
		// RESULT_OK alone is not trusted: the file must also exist and hold bytes, so an empty or
		// missing file counts as cancelled.
		done(resultCode == RESULT_OK && temp.isFile() && temp.length() > 0);
	}

	private void done(final boolean ok) {
		setResult(ok ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
