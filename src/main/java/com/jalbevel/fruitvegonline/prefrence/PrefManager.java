package com.jalbevel.fruitvegonline.prefrence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over the "WEIGHTSCALE" preference file. It remembers the weighing scale that the
 * sell and purchase screens connect to: PREF_CONNECTION_TYPE is "U" (USB serial), "B" (Bluetooth)
 * or "" (none). DeviceActivity and BluetoothDeviceActivity write these keys.
 */
public class PrefManager {

    private static final String MY_PREFS_NAME = "WEIGHTSCALE";
    public static final String PREF_CONNECTION_TYPE = "connection_type";
    public static final String PREF_DEVICE = "device";
    public static final String PREF_PORT = "port";
    public static final String PREF_BAUD = "baud";
    public static final String PREF_DEVICE_ADDRESS = "device_address";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setPref(Context context, String preferenceName, String keyValue) {
        getPrefs(context).edit().putString(preferenceName, keyValue).apply();
    }

    // An absent key comes back as "", never null.
    public static String getPref(Context context, String preferenceName) {
        return getPrefs(context).getString(preferenceName, "");
    }

    public static void setIntPref(Context context, String preferenceName, int keyValue) {
        getPrefs(context).edit().putInt(preferenceName, keyValue).apply();
    }

    // An absent key comes back as 0.
    public static int getINtPref(Context context, String preferenceName) {
        return getPrefs(context).getInt(preferenceName, 0);
    }
}
