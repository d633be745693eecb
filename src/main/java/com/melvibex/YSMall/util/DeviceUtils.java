package com.melvibex.YSMall.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melvibex.YSMall.constant.SPConstant;

import java.util.UUID;

/**
 * Device facts sent with every request (user agent, cookie, login's app_device).
 */
public class DeviceUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device's ANDROID_ID, or a random id when it has none; kept in prefs so it stays the
     * same for this install.
     */
    public static String getUniqueId(Context context) {
        PrefsHelper prefs = PrefsHelper.getInstance(context);
        String id = prefs.getString(SPConstant.UNIQUE_ID);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            prefs.putString(SPConstant.UNIQUE_ID, id);
        }
        return id;
    }
}
