/*
 * Gives static access to the date stamp preferences. init must be called before any getter, and
 * each getter returns its default while its key is unset.
 */
package com.ixbelio.camera1900retrocameravintagecamerafilter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The date stamp settings, read from the app's default SharedPreferences.
 */
public class Settings {
    /**
     * Shared by every caller; a later init replaces it.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getDateStampActive() {
        return preferences.getBoolean("dateStampActive", true);
    }

    /**
     * 0 keeps the current year.
     */
    public static int getDateStampYear() {
        return preferences.getInt("dateStampYear", 0);
    }

    /**
     * "yy MM dd", "MM dd yy" or "dd MM yy".
     */
    public static String getDateStampFormat() {
        return preferences.getString("dateStampFormat", "yy MM dd");
    }

    public static boolean getDateStampAtBottom() {
        return preferences.getBoolean("dateStampAtBottom", true);
    }
}
