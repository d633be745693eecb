// Stand-in for Baidu location's BDLocation: one fix as LocationClient reports it. locType is
// TypeGpsLocation (61) or TypeNetWorkLocation (161) for a fix, TypeCriteriaException (62) when no fix
// could be had, TypeServerError (167) when the fix's address could not be found.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType = TypeCriteriaException;
    double latitude, longitude;
    float radius, direction;
    String city, province, cityCode, addrStr, adCode;
    List<Poi> poiList = new ArrayList<>();

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getAdCode() {
        return adCode;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
