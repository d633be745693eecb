package com.melvibex.YSMall.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.NetworkUtil;

/**
 * Base of the main screen's chain (MainUpgrade, MainUserInfo, MainActivity): the services it
 * starts, the network check before a tab switch, and the way to the app's settings page.
 */
public abstract class MainCommon extends BaseActivity {

    /**
     * Set-up the main screen runs once from its onCreate.
     */
    protected abstract void initServices();

    public boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * Shows the offline dialog (BaseActivity's, shown once at a time).
     */
    public void showNetworkError() {
        checkNetwork();
    }

    /**
     * Opens this app's settings page; the result comes back to onActivityResult under requestCode.
     */
    protected void openPermissionSettings(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, requestCode);
    }
}
