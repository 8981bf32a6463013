/*
 * Opens the system location-source settings screen; the new-task flag lets a non-activity Context
 * start it.
 */
package com.mivedex.androidcommonlibrary.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Show Android Settings
 *
 */
public class SettingsUtil {

    public static void showGPSSettings(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
