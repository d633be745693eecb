/*
 * Shows a map with one marker at the latitude and longitude passed as string extras "lat" and
 * "lng", centred on it at zoom 18; if either extra is missing or empty, no marker is placed and
 * the view is not moved.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;

/**
 * 商家位置
 */
public class StoreLocationActivity extends BaseActivity {

    MapView mapView;
    BaiduMap baiduMap;
    String lat, lng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_location);
        initTitleBar("商家地址", "");
        initMap();
    }

    private void initMap() {
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        mapView = (MapView) findViewById(R.id.bmapView);
        // Both strings must be non-empty, and a non-numeric value makes Double.valueOf throw
        // NumberFormatException.
        if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            baiduMap = mapView.getMap();
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.map_location);
            // LatLng takes latitude first, then longitude.
            LatLng point = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
            MarkerOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmapDescriptor);
            baiduMap.addOverlay(option);
            MapStatus.Builder builder = new MapStatus.Builder();
            // One status update moves the camera to the marker at zoom level 18.
            builder.target(point).zoom(18.0f);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    @Override
    protected void onDestroy() {
        // 实现地图生命周期管理
        if (mapView != null) {
            // The map's own onDestroy runs before super.onDestroy, and the field is cleared so it
            // is not destroyed twice.
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroy();
    }
}
