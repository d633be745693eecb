// Stand-in for Umeng analytics' MobclickAgent: page start/end per screen. The served SDK's classes
// fail the JVM's bytecode verifier (no stack map frames), so they can't run under Robolectric; no
// analytics service here either, so nothing is recorded.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
