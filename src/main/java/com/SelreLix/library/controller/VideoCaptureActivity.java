package com.selrelix.library.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;

import correct.org.apache.commons.io.FileUtils;
import correct.org.apache.commons.lang3.ArrayUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Records a video into the file named by the "temp" extra through the device's camera app, and
 * answers RESULT_OK only when that file was written, RESULT_CANCELED otherwise. It has no screen
 * of its own.
 */
public class VideoCaptureActivity extends Activity {

	private static final int CAPTURE = 7895;
	private static final int CAMERA_PERMISSION = 7896;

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
		if (Build.VERSION.SDK_INT >= 23 && cameraDeclared()
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// An app that declares CAMERA may only ask the camera app once it holds it.
			requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
		} else {
			startCapture();
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != CAMERA_PERMISSION) return;
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startCapture();
		else done(false);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CAPTURE) return;
		if (resultCode == RESULT_OK && !written() && data != null && data.getData() != null) {
			// Some camera apps ignore EXTRA_OUTPUT and answer with the uri of their own file.
			try {
				final InputStream in = getContentResolver().openInputStream(data.getData());
				try {
					FileUtils.copyInputStreamToFile(in, temp);
				} finally {
					in.close();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		done(resultCode == RESULT_OK && written());
	}

	private void startCapture() {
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

	private boolean cameraDeclared() {
		try {
			final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			return ArrayUtils.contains(info.requestedPermissions, Manifest.permission.CAMERA);
		} catch (final PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private boolean written() {
		return temp.isFile() && temp.length() > 0;
	}

	private void done(final boolean ok) {
		setResult(ok ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
