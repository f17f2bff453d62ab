/*
 * Opens the private civil shared preferences in onCreate and keeps them in a static field for the
 * static setters and getter. Those methods therefore work only after the Application has been
 * created.
 */
package com.briritia.civil.utils;

import android.app.Application;
import android.content.SharedPreferences;

public class MyApp extends Application {

    private static SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("civil", MODE_PRIVATE);
    }

    public static void setSharedPrefString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static void setStatus(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getStatus(String key) {
        // An unset key reads as false.
        return sharedPreferences.getBoolean(key, false);
    }
}
