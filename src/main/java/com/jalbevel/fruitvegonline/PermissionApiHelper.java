package com.jalbevel.fruitvegonline;

import android.app.NotificationChannel;

import androidx.fragment.app.FragmentActivity;

/**
 * This class uses helper methods for runtime permission API in Android
 */
public final class PermissionApiHelper {

    /**
     * Check whether permission is granted or not
     *
     * @param settingsh
     * @param permission
     * @return int permissionStatus
     */
    public static int checkPermission(SetupBluetoothWeightScale settingsh, String permission) {
        // Activity.checkSelfPermission exists only from API 23, so callers guard by SDK version.
        return settingsh.checkSelfPermission(permission);
    }

    /**
     * Request permission in runtime
     *
     * @param settingsh
     * @param permissions
     * @param register
     */
    public static void requestPermission(SetupBluetoothWeightScale settingsh, String[] permissions, int register) {
        // requestPermissions also needs API 23. The result comes back to the activity under the
        // given request code.
        settingsh.requestPermissions(permissions, register);
    }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        // NotificationChannel exists only from API 26.
        return new NotificationChannel(id, name, importance);
    }


    /**
     * Same check for fragment-based activities.
     */
    public static int checkPermission(FragmentActivity context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
