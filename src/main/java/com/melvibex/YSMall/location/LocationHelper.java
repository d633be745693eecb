/*
 * Wraps a location client for callers. The constructor creates the client with a default option,
 * and callers then register listeners and call start and stop. setOption replaces the option on
 * the client, stopping it first if it is running, so callers must call start again afterwards.
 * Construction, start and stop synchronize on a shared lock.
 */
package com.melvibex.YSMall.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    private LocationClient locationClient = null;
    private LocationClientOption currentOption;
    private LocationClientOption defaultOption;

    /**
     * The monitor used by the constructor, start and stop around their checks of the client's
     * state.
     */
    private Object lock = new Object();

    public LocationHelper(Context context) {
        synchronized (lock) {
            if (locationClient == null) {
                locationClient = new LocationClient(context);
                locationClient.setLocOption(getDefaultOption());
            }
        }
    }

    /**
     * Returns false and registers nothing when the listener is null.
     */
    public boolean registerListener(BDAbstractLocationListener listener) {
        boolean isSuccess = false;
        if (listener != null) {
            locationClient.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            locationClient.unRegisterLocationListener(listener);
        }
    }

    /**
     * A running client is stopped before its option is replaced and stays stopped until start is
     * called. A null option returns false and leaves the current option in place.
     */
    public boolean setOption(LocationClientOption option) {
        boolean isSuccess = false;

        if (option != null) {
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
            currentOption = option;
            locationClient.setLocOption(option);
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Builds the default option on first call and returns that same instance afterwards.
     */
    public LocationClientOption getDefaultOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            defaultOption.setCoorType("bd09ll");
            // A scan span of 0 asks for one location fix per start rather than periodic updates.
            defaultOption.setScanSpan(0);
            defaultOption.setIsNeedAddress(true);
            defaultOption.setIsNeedLocationDescribe(true);
            defaultOption.setNeedDeviceDirect(false);
            defaultOption.setLocationNotify(false);
            // The request also asks for the address, a location description and nearby points,
            // with GPS on and altitude and direction off.
            defaultOption.setIgnoreKillProcess(true);
            defaultOption.setIsNeedLocationDescribe(true);
            defaultOption.setIsNeedLocationPoiList(true);
            defaultOption.SetIgnoreCacheException(false);
            defaultOption.setOpenGps(true);
            defaultOption.setIsNeedAltitude(false);
        }
        return defaultOption;
    }

    /**
     * Starts the client only when it is not already running, so repeated calls do nothing while it
     * runs.
     */
    public void start() {
        synchronized (lock) {
            if (locationClient != null && !locationClient.isStarted()) {
                locationClient.start();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.stop();
            }
        }
    }

}
