/*
 * Lets the user pick a delivery location on a map and hands the chosen point of interest back to
 * the calling screen. onCreate initialises the map SDK, finds the views, then sets up the zoom,
 * geocoder, POI search, location client and search box in that order. The first location fix
 * centres the map and reverse-geocodes that point. Each finished map move reverse-geocodes the new
 * centre, and each result refills the nearby list; tapping a row returns its PoiInfo and adCode.
 * Typing searches POIs in `city`, which comes from the fix or the city picker, and `mapVisible`
 * records which of the two layouts is on screen.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.dvp.citypicker.CityPicker;
import com.dvp.citypicker.adapter.OnPickListener;
import com.dvp.citypicker.model.City;
import com.dvp.citypicker.model.HotCity;
import com.dvp.citypicker.model.LocatedCity;
import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.PoiAdapter;
import com.melvibex.YSMall.adapter.PoiHighlightAdapter;
import com.melvibex.YSMall.common.BaseActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the click, location, map-status, geocode and POI-search listener, so
 * every SDK callback lands on this one instance and shares its fields.
 */
public class MapLocationActivity extends BaseActivity implements View.OnClickListener, BDLocationListener, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener, OnGetPoiSearchResultListener {

    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private MyLocationConfiguration.LocationMode locationMode;
    private GeoCoder geoCoder;
    private PoiSearch poiSearch;
    private TextView cityTextView;
    private LinearLayout mapLayout, searchLayout;
    private EditText searchEdit;
    private ImageView cityArrow;
    private ListView nearAddressList, searchResultList;
    /**
     * True while mapLayout is shown and false while searchLayout is shown; the search-box tap, a
     * search-result tap and the back key flip it together with the two visibilities.
     */
    private boolean mapVisible = true;

    private BDLocation location;
    /**
     * Null until the first location fix or a city-picker choice, and passed as the search city on
     * every keystroke.
     */
    private String city;
    /**
     * Area code of the latest successful reverse geocode, as a string; the row click reads it at
     * click time, so it sends whatever the most recent success stored.
     */
    String adCode = "";

    List<LatLng> polygon = new ArrayList<>();
    /**
     * Built lazily by showCityPicker on first use and reused on later openings.
     */
    private List<HotCity> cityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout and the city picker are inflated with this
        // theme.
        setTheme(R.style.DefaultCityPickerTheme);
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        // 注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_map_location);

        // Must run before initMapComponents, because the init methods use baiduMap and searchEdit,
        // which are assigned here.
        findMapViews();
        initMapComponents();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the search objects when the screen is destroyed.
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        poiSearch.destroy();
    }

    private void findMapViews() {
        initTitleBar("新增收货地址", "");
        mapView = (MapView) findViewById(R.id.map);
        cityTextView = (TextView) findViewById(R.id.tv_location_city);
        nearAddressList = (ListView) findViewById(R.id.lv_near_address);
        mapLayout = (LinearLayout) findViewById(R.id.ll_map);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchResultList = (ListView) findViewById(R.id.lv_search);
        searchEdit = (EditText) findViewById(R.id.et_search);
        cityArrow = (ImageView) findViewById(R.id.iv_left);
        cityArrow.setOnClickListener(this);
        cityTextView.setOnClickListener(this);
        // Every later map call goes through this handle, taken once from the view.
        baiduMap = mapView.getMap();
    }

    private void initMapComponents() {
        // The geocoder and POI search are created before the location client starts, because
        // onReceiveLocation calls geoCoder.reverseGeoCode as soon as a fix arrives.
        initMapZoom();
        initGeoCoder();
        initPoiSearch();
        initLocationClient();
        initSearchBox();

    }

    private void initMapZoom() {
        // Starting zoom of 15; the first fix later animates to 18.
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build());
        baiduMap.setMapStatus(msu);
        // From here on, each finished pan or zoom reverse-geocodes the new centre through
        // onMapStatusChangeFinish.
        baiduMap.setOnMapStatusChangeListener(this);
    }

    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    private void initPoiSearch() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
    }

    private void initLocationClient() {
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // 定位初始化
        locationClient = new LocationClient(this);
        // 设置定位模式
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // Normal mode with direction shown and no custom marker, so the default location icon is
        // used.
        MyLocationConfiguration configuration = new MyLocationConfiguration(locationMode, true, null);
        baiduMap.setMyLocationConfigeration(configuration);

        // Registered before start() so that the first fix reaches onReceiveLocation.
        locationClient.registerLocationListener(this);
        // 通过LocationClientOption设置LocationClient相关参数
        LocationClientOption option = new LocationClientOption();
        // 打开GPS
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 让定位信息包含地址信息
        option.setIsNeedAddress(true);
        // 设置是否需要地址描述
        option.setIsNeedLocationDescribe(true);
        // 设置是否需要周边的POI信息
        option.setIsNeedLocationPoiList(true);
        // 设置LocationClient的参数
        locationClient.setLocOption(option);
        // 打开定位，定位结束之后，通过BDLocationListener接口实现异步返回
        locationClient.start();
    }

    private void initSearchBox() {
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes repeated taps while the search layout is already showing do
                // nothing.
                if (mapVisible) {
                    mapLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    mapVisible = false;
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change that leaves text fires a new city search: typing "abc" sends three
                // searches, for "a", "ab" and "abc". Clearing the box sends none, so the last
                // results stay listed.
                if (s.length() > 0) {
                    poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // target is the map centre after the move, so dragging the map refreshes the nearby list
        // around the new centre.
        LatLng ptCenter = mapStatus.target;
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if (geoCodeResult != null && geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {

        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // On a null or failed result, a 2-second toast appears and the previous list and adCode
        // are left as they were.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("请打开位置信息，或更换网络环境", 2000);
        } else {
            // The numeric adcode becomes a string by concatenation with "".
            adCode = reverseGeoCodeResult.getAdcode() + "";
            final List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
            if (poiList != null && !"".equals(poiList)) {
                // The adapter and click listener are replaced on each result, and the listener
                // captures this poiList, so a tapped position indexes into the list currently
                // shown.
                PoiHighlightAdapter adapter = new PoiHighlightAdapter(this, poiList);
                nearAddressList.setAdapter(adapter);
                nearAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        poiList.get(position).name.toString();
                        PoiInfo poi = poiList.get(position);
                        Intent i = new Intent();
                        // The chosen PoiInfo travels as a Parcelable extra, next to the adCode
                        // string.
                        i.putExtra("poiInfo", poi);
                        i.putExtra("adCode", adCode);
                        // The caller tells this result apart by code 10000 and reads the "poiInfo"
                        // and "adCode" extras.
                        MapLocationActivity.this.setResult(10000, i);
                        closeWithAnim();
                    }
                });
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Returning early skips locationClient.stop(), so the client keeps running and a later fix
        // can still be handled.
        if (bdLocation == null || baiduMap == null) {
            showToast("获取定位失败", 2000);
            return;
        }
        location = bdLocation;
        // Overwrites any city picked before the fix arrived; since the client stops below, this
        // happens once.
        city = bdLocation.getCity();
        cityTextView.setText(city);

        Logger.d("bdLocation:" + bdLocation.getAddrStr() + " " + bdLocation.getAdCode() + " " + bdLocation.getCity());
        // 设置定位数据
        MyLocationData data = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                // 设置定位数据的方向信息
                .direction(bdLocation.getDirection())
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude())
                .build();
        //设置定位数据
        baiduMap.setMyLocationData(data);
        //设置中心点
        LatLng p = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

        if (SpatialRelationUtil.isPolygonContainsPoint(polygon, p)) {

        } else {

        }
        //设置缩放比例，更新地图
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(p, 18);
        // Animates to the fix at zoom 18, tighter than the starting 15.
        baiduMap.animateMapStatus(msu);
        // Reverse-geocodes the fix directly, so the nearby list fills without waiting for a map
        // move.
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
        // The client is stopped after this, so only one fix is processed per screen.
        geoCoder.reverseGeoCode(option);
        //停止定位
        locationClient.stop();
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result or null POI list changes nothing, so the previous search results stay.
        if (poiResult != null && poiResult.getAllPoi() != null) {
            final List<PoiInfo> poiList = poiResult.getAllPoi();
            if (poiList != null && poiList.size() > 0) {
                // The first hit recentres the map at once, while the search layout is still
                // showing.
                PoiInfo poiInfo = poiList.get(0);
                //设置中心点
                LatLng p = new LatLng(poiInfo.location.latitude, poiInfo.location.longitude);
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(p);
                baiduMap.setMapStatus(msu);
            }
            // Built even for an empty list, which clears the shown results.
            PoiAdapter adapter = new PoiAdapter(MapLocationActivity.this, poiList);
            searchResultList.setAdapter(adapter);

            searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The picked result only reverse-geocodes its own location for the nearby
                    // list; the map keeps the centre set when the results arrived.
                    LatLng poiLocation = poiList.get(position).location;
                    mapLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);

                    mapVisible = true;
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(poiLocation));
                }
            });
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back from the search layout returns to the map; back from the map closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mapVisible) {
                mapLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                mapVisible = true;
            } else {
                finish();
            }
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        // The arrow and the city label both open the same picker.
        switch (view.getId()) {
            case R.id.iv_left:
                showCityPicker();
                break;
            case R.id.tv_location_city:
                showCityPicker();
                break;
            default:
                break;
        }
    }

    private void showCityPicker() {
        // The hot-city list is filled only when null or empty, so later openings reuse it.
        if (cityList == null || cityList.size() <= 0) {
            cityList = new ArrayList<>();
            cityList.add(new HotCity("北京", "北京", "101010100"));
            cityList.add(new HotCity("上海", "上海", "101020100"));
            cityList.add(new HotCity("广州", "广东", "101280101"));
            cityList.add(new HotCity("深圳", "广东", "101280601"));
            cityList.add(new HotCity("杭州", "浙江", "101210101"));
        }
        LocatedCity startCity = null;

        // Before the first fix, null is passed as the located city.
        if (location != null) {
            startCity = new LocatedCity(location.getCity(), location.getProvince(), location.getCityCode());
        }

        CityPicker.getInstance()
                .setFragmentManager(getSupportFragmentManager())
                .enableAnimation(true)
                .setAnimationStyle(R.style.DefaultCityPickerAnimation)
                .setLocatedCity(startCity)
                .setHotCities(cityList)
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City city) {
                        // A pick changes only the search city and the label; the map and the
                        // nearby list stay as they are.
                        if (city != null) {
                            MapLocationActivity.this.city = city.getName();
                            cityTextView.setText(city.getName());
                        }
                    }

                    @Override
                    public void onLocate() {

                    }
                })
                .show();
    }
}
