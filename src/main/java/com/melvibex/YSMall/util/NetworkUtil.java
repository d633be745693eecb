/*
 * Answers whether the device is online by asking the system ConnectivityManager for its active
 * network; a missing service, no active network or an unconnected one all count as offline.
 */
package com.melvibex.YSMall.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * True when there is an active, connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return false;
        }
        NetworkInfo info = mgr.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
