/*
 * Static helpers for storing and reading strings in one private preferences file named by
 * MY_PREFS_NAME; the public constants are the key names callers pass. Every call fetches the
 * preferences again from the given context and overwrites the static fields, so those fields only
 * ever hold the objects from the latest call.
 */
package com.jalbevel.fruitvegonline;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    private static final String MY_PREFS_NAME = "FRUITANDVEGCLOUD";
    public static String LAYOUT="layout";
    public static String STYLE="style";
    public static String BLUETOOTH="bluetooth";
    public static String PRINTER="printer";
    public static String USBPRINTER="usbprinter";
    public static String VALUEPRINTING="valueprinting";
    public static String USBVALUEPRINTING="usbvalueprinting";

    private static SharedPreferences sharedPref;
    private static SharedPreferences.Editor editor;

    public static void setString(Context context, String preferenceName, String keyValue) {
        sharedPref = context.getSharedPreferences(
                MY_PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putString(preferenceName, keyValue);
        // apply writes to disk in the background, but a getString in the same process sees the new
        // value at once.
        editor.apply();
    }

    public static String getString(Context context, String preferenceName) {
        sharedPref = context.getSharedPreferences(
                MY_PREFS_NAME, Context.MODE_PRIVATE);
        // A key that was never set returns an empty string, not null.
        return sharedPref.getString(preferenceName,"");
    }

    public static void clearPrefs(Activity at){
        sharedPref = at.getSharedPreferences(
                MY_PREFS_NAME, Context.MODE_PRIVATE);

        editor = sharedPref.edit();
        // Removes every key in this preferences file only; the file used by SharedPrefrenceManager
        // is not touched.
        editor.clear().apply();
    }
}
