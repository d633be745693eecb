// Stand-in for the Baidu map SDK's SpatialRelationUtil: point-in-polygon test.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {

    /** Whether p lies inside the polygon (ray casting); false for fewer than 3 corners. */
    public static boolean isPolygonContainsPoint(List<LatLng> polygon, LatLng p) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; polygon.size() > 2 && i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i), b = polygon.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
