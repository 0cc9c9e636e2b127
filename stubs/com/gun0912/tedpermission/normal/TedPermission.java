// Stand-in for TedPermission's com.gun0912.tedpermission.normal.TedPermission builder (its core
// artifact is not served). check() does not show the system permission dialog: it reports at once,
// on the calling thread, whether the permissions are already granted or which ones are missing.
package com.gun0912.tedpermission.normal;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionUtil;

import java.util.ArrayList;
import java.util.List;

public final class TedPermission {
	private TedPermission() {
	}

	public static Builder create() {
		return new Builder();
	}

	public static final class Builder {
		private PermissionListener listener;
		private String[] permissions = new String[0];

		private Builder() {
		}

		public Builder setPermissionListener(PermissionListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setPermissions(String... permissions) {
			this.permissions = permissions;
			return this;
		}

		public void check() {
			List<String> denied = new ArrayList<>();
			for (String permission : permissions) {
				if (!TedPermissionUtil.isGranted(permission)) {
					denied.add(permission);
				}
			}
			if (denied.isEmpty()) {
				listener.onPermissionGranted();
			} else {
				listener.onPermissionDenied(denied);
			}
		}
	}
}
