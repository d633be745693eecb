// Stand-in for the JPush push service (cn.jpush.android.api.JPushInterface). No push service is
// registered here, so the device has no registration id.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    private JPushInterface() {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
