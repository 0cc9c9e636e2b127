// Stand-in for TedPermission's com.gun0912.tedpermission.PermissionListener (its core artifact is
// not served): told whether all requested permissions are granted, or which are not.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
	void onPermissionGranted();

	void onPermissionDenied(List<String> deniedPermissions);
}
