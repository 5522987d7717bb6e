/*
 * Single-method callback for the answer to a permission request.
 */
package com.selrelix.library.utils;

/**
 * Answer of the Permissions screen: true when every requested permission was granted.
 */
public interface PermissionListener {
	void permissionResult(boolean success);
}
