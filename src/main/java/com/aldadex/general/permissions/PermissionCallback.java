package com.aldadex.general.permissions;

/**
 * Answer to SlidingMenuActivity.requestPerms: every asked permission granted, or not.
 */
public interface PermissionCallback {
	void permissionGranted();
	void permissionNotGranted();
}
