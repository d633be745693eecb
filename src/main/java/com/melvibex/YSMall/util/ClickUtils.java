package com.melvibex.YSMall.util;

/**
 * Guards against repeated taps: true only when at least a second has passed since the last
 * accepted tap.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL = 1000;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    public static boolean isValidClick() {
        return isFastClick();
    }
}
