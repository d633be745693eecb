// Stand-in for the Baidu map SDK's PoiInfo: a found place (Parcelable, passed in intents), made from
// an android.location.Address.
package com.baidu.mapapi.search.core;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo implements Parcelable {
    public String name;
    public String address;
    public LatLng location;

    /** The place at a's coordinates, or at where when a has none. */
    public PoiInfo(Address a, LatLng where) {
        address = a.getAddressLine(0);
        name = a.getFeatureName() != null ? a.getFeatureName() : address;
        location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : where;
    }

    private PoiInfo(Parcel in) {
        name = in.readString();
        address = in.readString();
        location = in.readInt() == 1 ? new LatLng(in.readDouble(), in.readDouble()) : null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(address);
        out.writeInt(location != null ? 1 : 0);
        if (location != null) {
            out.writeDouble(location.latitude);
            out.writeDouble(location.longitude);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel in) {
            return new PoiInfo(in);
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };
}
