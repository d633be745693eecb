package com.melvibex.YSMall.util;

import android.content.Context;

import com.melvibex.YSMall.constant.SPConstant;

/**
 * The gesture password and its on/off flag, kept per user: the keys are the SPConstant names
 * followed by the stored username, as LoginActivity reads the flag.
 */
public class GestureUtils {

    private static String user(Context context) {
        return PrefsHelper.getInstance(context).getString(SPConstant.USERNAME);
    }

    public static String getPassword(Context context) {
        return PrefsHelper.getInstance(context).getString(SPConstant.GESTURE_PASSWORD + user(context));
    }

    public static void savePassword(Context context, String password) {
        PrefsHelper.getInstance(context).putString(SPConstant.GESTURE_PASSWORD + user(context), password);
    }

    /**
     * Off until the user turns it on.
     */
    public static boolean isGestureOpen(Context context) {
        return PrefsHelper.getInstance(context).getBoolean(SPConstant.IS_OPEN_GESTRUE + user(context), false);
    }

    public static void enableGesture(Context context) {
        PrefsHelper.getInstance(context).putBoolean(SPConstant.IS_OPEN_GESTRUE + user(context), true);
    }

    public static void disableGesture(Context context) {
        PrefsHelper.getInstance(context).putBoolean(SPConstant.IS_OPEN_GESTRUE + user(context), false);
    }

    /**
     * Forgets the stored gesture (forgotten gesture, before logging out), so the next login asks
     * for a new one.
     */
    public static void clearGesture(Context context) {
        savePassword(context, "");
    }
}
