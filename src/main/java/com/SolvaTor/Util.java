/*
 * Reads the device's Android ID through the content resolver of MainActivity's static context.
 */
package com.SolvaTor;

import android.provider.Settings;

public class Util {

    /** 设备的 Android ID。 */
    public static String getAndroidIDEx() {
        return Settings.Secure.getString(MainActivity.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
