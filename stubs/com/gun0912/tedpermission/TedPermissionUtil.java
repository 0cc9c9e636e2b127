// Stand-in for TedPermission's com.gun0912.tedpermission.TedPermissionUtil (its core artifact is not
// served). It asks the running application (ActivityThread.currentApplication(), public in
// android-all), so callers need not pass a context.
package com.gun0912.tedpermission;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;

public final class TedPermissionUtil {
	private TedPermissionUtil() {
	}

	/** True when every given permission is granted to this app. */
	public static boolean isGranted(String... permissions) {
		Context context = ActivityThread.currentApplication();
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
