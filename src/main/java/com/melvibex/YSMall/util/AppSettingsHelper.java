package com.melvibex.YSMall.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings, where the user can grant a permission they
 * refused for good. Callers use three names for it.
 */
public class AppSettingsHelper {
    private final Activity activity;

    public AppSettingsHelper(Activity activity) {
        this.activity = activity;
    }

    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public void openAppSettings() {
        openSettings();
    }

    public void open() {
        openSettings();
    }
}
