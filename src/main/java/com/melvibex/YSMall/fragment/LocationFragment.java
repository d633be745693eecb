/*
 * Base fragment for screens that need the device position. It requests the location permissions,
 * runs a fix through the app-wide LocationHelper, and turns that fix into a city key. Subclasses
 * receive the result through onLocationResolved. The listener stops the helper on the first fix it
 * receives. handleLocation saves the name and coordinates to prefs, then resolveCity maps the area
 * code to a city key, first from a prefs cache keyed by the code itself, else from the server.
 * Failures reach the subclass as four empty strings.
 */
package com.melvibex.YSMall.fragment;

import io.reactivex.functions.Consumer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.melvibex.YSMall.location.LocationHelper;
import com.melvibex.YSMall.util.AppSettingsHelper;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.common.BaseFragment;
import com.melvibex.YSMall.common.WApplication;
import com.melvibex.YSMall.widget.PermissionPromptDialog;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

import org.json.JSONObject;

public abstract class LocationFragment extends BaseFragment {
    private Context appContext;
    private LocationHelper locationHelper;
    private PermissionPromptDialog permissionDialog;

    /**
     * Stops first so that no further fixes arrive while the first one is being handled.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            stopLocation();
            handleLocation(location);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity();
        // getActivity() must be non-null here.
        initLocationHelper();
    }

    /**
     * Stopping here keeps fixes from reaching a fragment that is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopLocation();
    }

    protected void requestLocation() {
        String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // requestEach emits one result per permission, so this runs once for coarse and once for
        // fine. A fix starts only on a result that finds both granted.
        new RxPermissions(getActivity()).requestEach(locationPermissions).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permissionResult) {
                if (permissionResult.granted) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        startLocation();
                    }
                } else if (permissionResult.shouldShowRequestPermissionRationale) {
                    handleLocation(null);
                    // Skipping the dialog while one is showing prevents two dialogs when both
                    // permissions are denied.
                    if (permissionDialog == null || !permissionDialog.isShowing()) {
                        permissionDialog = new PermissionPromptDialog(getActivity(), "", "该权限拒绝会影响您的正常使用", new PermissionPromptDialog.PermissionPromptListerner() {
                            @Override
                            public void permissionGranted() {
                                requestLocation();
                            }

                            @Override
                            public void permissionDenied() {

                            }
                        });
                        permissionDialog.show();
                    }
                } else {
                    handleLocation(null);
                    if (permissionDialog == null || !permissionDialog.isShowing()) {
                        permissionDialog = new PermissionPromptDialog(getActivity(), "", "该权限拒绝会影响您的正常使用", new PermissionPromptDialog.PermissionPromptListerner() {
                            @Override
                            public void permissionGranted() {
                                AppSettingsHelper helper = new AppSettingsHelper(getActivity());
                                helper.openAppSettings();
                            }

                            @Override
                            public void permissionDenied() {

                            }
                        });
                        permissionDialog.show();
                    }
                }
            }
        });
    }

    /**
     * The helper is shared through the Application object, and each fragment creation resets it to
     * the default option.
     */
    private void initLocationHelper() {
        locationHelper = ((WApplication) getActivity().getApplication()).getLocationHelper();
        locationHelper.setOption(locationHelper.getDefaultOption());
    }


    /**
     * Pairs with stopLocation, which unregisters the same listener and stops the helper.
     */
    protected void startLocation() {
        locationHelper.registerListener(locationListener);
        locationHelper.start();
    }

    protected void stopLocation() {
        locationHelper.unregisterListener(locationListener);
        locationHelper.stop();
    }

    /**
     * The area code itself is the prefs key of the cache. For example, the first lookup for a code
     * stores the server's city key under that code, and later fixes in the same area skip the
     * request. A success with an empty city key reports nothing. An error reports the empty result
     * and shows the response as a toast.
     */
    private void resolveCity(String lat, String lng, String address, String adCode) {
        String cityKeyTemp = PrefsHelper.getInstance(appContext).getString(adCode, "");
        if (!TextUtils.isEmpty(cityKeyTemp)) {
            PrefsHelper.getInstance(appContext).putString("city_key", cityKeyTemp);
            onLocationResolved(address, cityKeyTemp, lat, lng);
        } else {
            RequestParams requestParams = new RequestParams("System@getCityAdcode");
            requestParams.with("adcode", adCode);
            PostRequest<String> request = OkGo.<String>post("https://api.shop.example/ys.api")
                    .tag(this);
            request.upString(requestParams.build(appContext)).execute(new JsonCallback<String>(appContext) {
                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject jsonObject = parseResponse(response);
                    if (jsonObject != null) {
                        String city_key = jsonObject.optString("city_key");
                        if (!TextUtils.isEmpty(city_key)) {
                            PrefsHelper.getInstance(appContext).putString(adCode, city_key);
                            PrefsHelper.getInstance(appContext).putString("city_key", city_key);
                            onLocationResolved(address, city_key, lat, lng);
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    onLocationResolved("", "", "", "");
                    showToast(response.toString(), 2000);
                }
            });
        }
    }

    /**
     * Only a network fix (TypeNetWorkLocation) is treated as usable. The first POI's name becomes
     * the address, or the location's own address when no POI came with it. Name and
     * coordinates are saved before the city lookup; a double 31.2 is stored as "31.2".
     */
    private void handleLocation(BDLocation bdLocation) {
        if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError && bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
            List<Poi> poiList = bdLocation.getPoiList();//获取周边POI信息
            String address = poiList != null && !poiList.isEmpty() ? poiList.get(0).getName() : bdLocation.getAddrStr();
            String adCode = bdLocation.getAdCode();
            String lat = bdLocation.getLatitude() + "";
            String lng = bdLocation.getLongitude() + "";
            PrefsHelper.getInstance(appContext).putString("local_name", address);
            PrefsHelper.getInstance(appContext).putString("loation_lat", lat);
            PrefsHelper.getInstance(appContext).putString("location_lng", lng);
            // Without an area code, the saved name and coordinates stay in prefs, but the subclass
            // still gets the empty result.
            if (!TextUtils.isEmpty(adCode)) {
                resolveCity(lat, lng, address, adCode);
                // With a cache hit, onLocationResolved has already run by the time this is called.
                saveAdCode(adCode);
                return;
            }
        }
        // No usable location: report an empty result
        onLocationResolved("", "", "", "");
    }

    /**
     * Called with every non-empty area code from a usable fix, whether the city key came from the
     * cache or the server.
     */
    protected abstract void saveAdCode(String adCode);

    /**
     * Receives the address, city key and coordinates, or four empty strings when there is no
     * usable fix or the lookup failed.
     */
    protected abstract void onLocationResolved(String address, String city_key, String lat, String lng);
}
