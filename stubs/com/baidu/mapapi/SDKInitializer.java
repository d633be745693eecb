// Stand-in for the Baidu map SDK's SDKInitializer: there is no SDK to start; it only keeps the
// application context, which GeoCoder and PoiSearch hand to android.location.Geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
