// Stand-in for Baidu location's LocationClient, the device's locator. start() asks Android's
// LocationManager: the newest last known fix of the network (and, with setOpenGps(true), GPS)
// provider, else the first update of those of them that are on, within 10 s. One fix per start() goes to the
// registered listeners on the main thread: type 61 from GPS, 161 from the network; city, province,
// address, adcode (Address extra "adcode", else its postal code) and the POIs (each address's
// feature name) come from android.location.Geocoder, and a fix it finds no address for is type 167;
// no fix at all is type 62.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener updates = this::deliver;
    private final Runnable timeout = () -> deliver(null);

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** A listener already registered is not added again (it gets each fix once). */
    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = option.openGps
                ? new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        Location last = null;
        for (String provider : providers) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (RuntimeException e) {
                // no such provider, or no permission
            }
        }
        boolean asked = false;
        for (int i = 0; last == null && i < providers.length; i++) {
            try {
                if (manager.isProviderEnabled(providers[i])) {
                    manager.requestLocationUpdates(providers[i], 0, 0, updates, Looper.getMainLooper());
                    asked = true;
                }
            } catch (RuntimeException e) {
                // no such provider, or no permission
            }
        }
        if (asked) {
            handler.postDelayed(timeout, 10000);
        } else {
            final Location fix = last;
            handler.post(() -> deliver(fix));
        }
    }

    public void stop() {
        started = false;
        endUpdates();
    }

    private void endUpdates() {
        handler.removeCallbacks(timeout);
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
    }

    private void deliver(Location fix) {
        if (!started) {
            return;
        }
        endUpdates();
        BDLocation location = new BDLocation();
        if (fix != null) {
            location.latitude = fix.getLatitude();
            location.longitude = fix.getLongitude();
            location.radius = fix.getAccuracy();
            location.direction = fix.getBearing();
            location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            try {
                for (Address a : new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 10)) {
                    if (location.poiList.isEmpty()) {
                        location.city = a.getLocality();
                        location.province = a.getAdminArea();
                        location.addrStr = a.getAddressLine(0);
                        location.adCode = a.getExtras() != null && a.getExtras().getString("adcode") != null
                                ? a.getExtras().getString("adcode") : a.getPostalCode();
                    }
                    location.poiList.add(new Poi(a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0)));
                }
            } catch (Exception e) {
                // no geocoder or no network: no address
            }
            if (location.poiList.isEmpty()) {
                location.locType = BDLocation.TypeServerError;
            }
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
