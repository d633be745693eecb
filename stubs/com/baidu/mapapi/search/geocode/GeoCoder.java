// Stand-in for the Baidu map SDK's GeoCoder: reverse geocoding through android.location.Geocoder
// (with SDKInitializer's context). The answer reaches the listener on the main thread: the places
// found (PoiInfo per Address) and the adcode (the first Address's extra "adcode", else its postal
// code), or error NO_RESULT when nothing is found.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng at = option.location;
        try {
            List<Address> found = new Geocoder(SDKInitializer.getContext()).getFromLocation(at.latitude, at.longitude, 10);
            if (!found.isEmpty()) {
                Address first = found.get(0);
                String code = first.getExtras() != null && first.getExtras().getString("adcode") != null
                        ? first.getExtras().getString("adcode") : first.getPostalCode();
                result.adcode = code != null && code.matches("\\d+") ? Integer.parseInt(code) : 0;
                result.poiList = new ArrayList<>();
                for (Address a : found) {
                    result.poiList.add(new PoiInfo(a, at));
                }
                result.error = SearchResult.ERRORNO.NO_ERROR;
            }
        } catch (Exception e) {
            // no point, no geocoder or no network: nothing found
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
