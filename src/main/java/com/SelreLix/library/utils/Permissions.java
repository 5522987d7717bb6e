/*
 * Asks the user for a group of runtime permissions and reports the outcome to a listener, running
 * as a transient activity. The caller first sets the static listener, then starts the activity
 * with a PermmisionType extra, and onCreate dispatches to the matching check method. A check
 * method either reports true at once and finishes, or requests the missing permissions. In that
 * case onRequestPermissionsResult delivers the answer and finishes.
 */
package com.selrelix.library.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Permissions extends AppCompatActivity {
	/**
	 * Each constant selects one check method in onCreate; its code is a fixed value, 0 to 3, in
	 * declaration order.
	 */
	public enum PermmisionType {
		ReadWrite(0), Camera(1), Phone(2), Location(3);

		private final int code;

		PermmisionType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

	}

	/**
	 * The listener is static, so one registration serves every launch of this activity and stays
	 * until replaced; set it before starting, since the check methods call it without a null test.
	 */
	public static void setPermissionListener(PermissionListener listener) {
		permissionListener = listener;
	}

	/**
	 * Request code sent with requestPermissions and matched in onRequestPermissionsResult; answers
	 * carrying any other code are ignored.
	 */
	private int pCode = 12321;
	private String[] permissions;
	public static PermissionListener permissionListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present under this key, otherwise getExtras() or the switch fails
		// before any check runs.
		PermmisionType permissionType = (PermmisionType) getIntent().getExtras().get("permmisionType");

		switch (permissionType) {
			case ReadWrite://write or / and read
				checkPermissionsReadWrite();
				break;
			case Camera://take pic
				checkPermissionsCameraWrite();
				break;
			case Phone:
				checkPermissionsPhone();
				break;
			case Location:
				checkLocationPermission();
				break;
		}


	}


	private void checkLocationPermission() {
		// Runtime permission checks exist only from API 23; below that, permissions are granted at
		// install, so the else branch reports success directly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			permissions = new String[]{
					android.Manifest.permission.ACCESS_FINE_LOCATION,
			};

			boolean permissionIsGranted = true; // true - if all permissions are granted
			// The loop doesn't stop early, and any single missing permission makes the whole group
			// count as not granted.
			for (String permission : permissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					permissionIsGranted = false;
				}

			}
			if (!permissionIsGranted) {
				// The activity stays open here; the listener is called and finish() runs later,
				// from onRequestPermissionsResult.
				requestPermissions(permissions, pCode);
			} else {
				permissionListener.permissionResult(true);
				finish();
			}

		} else {
			permissionListener.permissionResult(true);
			finish();
		}
	}


	public void checkPermissionsPhone() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			permissions = new String[]{
					Manifest.permission.CALL_PHONE,
			};

			boolean permissionIsGranted = true; // true - if all permissions are granted
			for (String permission : permissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					permissionIsGranted = false;
				}

			}
			if (!permissionIsGranted) {
				requestPermissions(permissions, pCode);
			} else {
				permissionListener.permissionResult(true);
				finish();
			}
		} else {
			permissionListener.permissionResult(true);
			finish();
		}
	}


	public void checkPermissionsReadWrite() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// in marshmallow and above
			permissions = new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,};

			boolean permissionIsGranted = true; // true - if all permissions are granted
			for (String permission : permissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					permissionIsGranted = false;
				}

			}
			if (!permissionIsGranted) {
				requestPermissions(permissions, pCode);
			} else {
				permissionListener.permissionResult(true);
				finish();
			}
		} else {
			permissionListener.permissionResult(true);
			finish();
		}

	}


	public void checkPermissionsCameraWrite() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

			// Camera and storage write are asked together, so the result is true only when both
			// are held.
			permissions = new String[]{
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,};

			boolean permissionIsGranted = true; // true - if all permissions are granted
			for (String permission : permissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					permissionIsGranted = false;
				}

			}
			if (!permissionIsGranted) {
				requestPermissions(permissions, pCode);
			} else {
				permissionListener.permissionResult(true);
				finish();
			}
		} else {
			permissionListener.permissionResult(true);
			finish();
		}

	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Reports true only when every entry in grantResults is granted; one denial, or an empty
		// answer from an interrupted or cancelled request, makes the result false.
		if (requestCode == pCode) {
			boolean permissionIsGranted = grantResults.length > 0;
			// Below API 23 the loop is skipped, so a non-empty grantResults alone yields true.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				// in marshmallow and above
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						permissionIsGranted = false;
					}
				}
			}

			if (permissionIsGranted) {
				// after you have acquired all the required permissions
				if (permissionListener != null)
					permissionListener.permissionResult(true);
			} else {
				if (permissionListener != null)
					permissionListener.permissionResult(false);

			}
			// finish() runs only for this activity's own request code, so an unrelated result
			// leaves the activity open.
			finish();
		}


	}
}
