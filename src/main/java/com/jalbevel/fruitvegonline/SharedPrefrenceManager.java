/*
 * Same static string helpers as SharedPref, but over a separate preferences file, plus saveMap and
 * loadMap for remembering a Bluetooth device. saveMap stores a one-entry JSON object mapping the
 * device name to its address. loadMap reads that object back and rebuilds a BluetoothDevice for
 * each address through the default adapter. The static fields are overwritten on every call, and
 * setString and clearPrefs take an Activity while the readers accept any Context.
 */
package com.jalbevel.fruitvegonline;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefrenceManager {

    private static final String MY_PREFS_NAME = "BONRIX";
    public static String WEIGHT="weight";
    public static String PREFIX="prefix";
    public static String DEVICENAME="devicename";
    public static String ONOFF="onoff";

    private static SharedPreferences sharedPref;
    private static SharedPreferences.Editor editor;

    public static void setString(Activity context, String preferenceName, String keyValue) {
        sharedPref = context.getSharedPreferences(
                MY_PREFS_NAME, Context.MODE_PRIVATE);

        editor = sharedPref.edit();
        editor.putString(preferenceName, keyValue);
        editor.apply();
    }
    /**
     * Stores the device's name and address, as a JSON object, under key, replacing any earlier
     * value.
     */
    public static void saveMap(final Activity context,
                               final String key,
                               final BluetoothDevice devicename) {

        sharedPref=context.getSharedPreferences( MY_PREFS_NAME, Context.MODE_PRIVATE);

        if (sharedPref != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(devicename.getName(), devicename.getAddress());
            } catch (final JSONException e) {
                // If the put fails, only the stack trace is printed, and the empty object "{}" is
                // still stored under the key.
                e.printStackTrace();
            }

            String jsonString = jsonObject.toString();

            // This local editor hides the static field. The remove is committed synchronously on
            // its own, then the new string is put and committed again, so two writes take place.
            final SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(key).commit();
            editor.putString(key, jsonString);

            editor.commit();
        }
    }

    public static Map<String, BluetoothDevice>  loadMap(final Context context,
                                                        final String key) {
        final Map<String, BluetoothDevice> outputMap = new HashMap<>();

        sharedPref=context.getSharedPreferences( MY_PREFS_NAME, Context.MODE_PRIVATE);

        if (sharedPref != null) {
            try {
                // A missing key parses as "{}", so the loop does not run and an empty map is
                // returned.
                final String jsonString = sharedPref.getString(key, (new JSONObject()).toString());
                final JSONObject jsonObject = new JSONObject(jsonString);

                final Iterator<String> keysItr = jsonObject.keys();

                while (keysItr.hasNext()) {
                    final String k = keysItr.next();
                    // Each stored name becomes a key whose value is the device object for the
                    // saved address. Any exception, such as no default adapter or a malformed
                    // address, ends the loop; it is printed, and only the entries added before it
                    // are returned.
                    final BluetoothDevice vb = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(jsonObject.getString(k));
                    outputMap.put(k, vb);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return outputMap;
    }


    public static String getString(Context context, String preferenceName) {
        sharedPref = context.getSharedPreferences(
                MY_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields an empty string.
        return sharedPref.getString(preferenceName,"");
    }

    public static void clearPrefs(Activity at){
        sharedPref = at.getSharedPreferences(
                MY_PREFS_NAME, Context.MODE_PRIVATE);

        editor = sharedPref.edit();
        // Clears every key in this preferences file only, including saved device maps.
        editor.clear().apply();
    }
}
