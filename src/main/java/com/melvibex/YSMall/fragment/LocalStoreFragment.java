/*
 * Shows a list of nearby stores for one position, with a row of category tabs above it and
 * pull-to-refresh paging. A position comes from cached prefs (restoreLocation), from an address
 * left in MainActivity.currentAddress (applyCurrentAddress), or from a fresh fix delivered through
 * the parent's onLocationResolved. Each of these, when it decides to load, resets page to "1" and
 * calls loadCategories. loadCategories draws the tab row with an added "all" tab first and loads
 * stores for that tab through loadPartners. loadPartners appends each page to stores and keeps the
 * next page token from the response. Four panels (loading, data, location failure, network error)
 * are switched by the show* methods so that one is visible at a time.
 */
package com.melvibex.YSMall.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.activity.AddressActivity;
import com.melvibex.YSMall.activity.MainActivity;
import com.melvibex.YSMall.activity.SearchActivity;
import com.melvibex.YSMall.activity.StoreActivity;
import com.melvibex.YSMall.adapter.StoreAdapter2;
import com.melvibex.YSMall.util.AppSettingsHelper;
import com.melvibex.YSMall.util.HomeTabState;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.bean.ProductCate;
import com.melvibex.YSMall.bean.Store;
import com.melvibex.YSMall.widget.PermissionPromptDialog;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.melvibex.refresh.view.RefreshFooter;
import com.melvibex.refresh.view.RefreshHeader;
import com.melvibex.refresh.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import google.zxing.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The parent runs the location fix and calls back into onLocationResolved and saveAdCode. This
 * class also handles clicks on its header views and on list rows.
 */
public class LocalStoreFragment extends LocationFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View rootView;
    private Context context;
    private TextView locationNameView;
    private LinearLayout locationFailLayout, netErrorLayout, loadingLayout, dataLayout;
    private TextView locationReloadView, netReloadView;
    private ListView listView;

    /**
     * The position used for store queries. Every partner request sends these values.
     * restoreLocation compares lat with the cached latitude to decide whether to reload.
     */
    private String lat, lng, cityKey;
    /**
     * Id of the selected tab. The value "all" selects the unfiltered endpoint. It stays empty
     * until categories arrive, and loadPartners returns early on an empty id.
     */
    private String categoryId = "";
    private StoreAdapter2 storeAdapter;
    private ReloadHandler handler;
    private WebView loadingWebView;
    private RelativeLayout locationLayout;
    private LinearLayout sortLayout;
    /**
     * Every tab view added by renderCategories. SortItemClickListener resets the style of each
     * entry before it marks the clicked tab.
     */
    ArrayList<View> sortViews = new ArrayList<>();
    private RelativeLayout searchLayout;
    private ImageView scanIcon;
    /**
     * Token of the next page to fetch, kept as a string. "1" starts a new list and an empty string
     * means no pages remain. After each successful response it is overwritten with the response's
     * page.next.
     */
    String page = "1";
    /**
     * Backing list for StoreAdapter2. A page-1 load replaces it; later pages append to it and
     * notify the adapter.
     */
    private ArrayList<Store> stores = new ArrayList<>();
    private SpringView springView;
    private TextView footerText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // The inflated view is kept across view recreation. It is detached from its old parent
        // before being returned, because a view that still has a parent cannot be added to another
        // one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_local_store, container, false);
            handler = new ReloadHandler();
            initViews(rootView);
            initWebView(rootView);
            // This must run after initViews, because restoreLocation reaches showLoadingView and
            // locationNameView.
            restoreLocation();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only while the shared home tab state names this fragment. When homeVisible is set,
        // a fresh fix is requested and the flag is cleared, so later resumes do not locate again.
        // applyCurrentAddress returns at once unless an address is waiting in
        // MainActivity.currentAddress.
        if (HomeTabState.homeTag.equals("LocalStoreFragment")) {
            if (!isNetworkAvailable(context)) {
                showNetError();
            } else {
                if(HomeTabState.homeVisible){
                    showLoadingView();
                    requestLocation();
                    HomeTabState.homeVisible = false;
                }else{
                    applyCurrentAddress();
                }
                applyCurrentAddress();
            }
        }
    }

    /**
     * Applies an address picked in another screen. Detail text "A;B" shows "B", while text without
     * ";" is shown whole. The position is written to the same prefs keys that restoreLocation
     * reads, so a later restore finds the cached latitude equal to lat and skips the reload.
     */
    private void applyCurrentAddress() {
        if (MainActivity.currentAddress != null) {
            showLoadingView();
            String local = MainActivity.currentAddress.getUa_detail_address();
            if (!TextUtils.isEmpty(local)) {
                String[] array = local.split(";");
                if (array != null) {
                    if (array.length > 1) {
                        local = array[1];
                    }
                }
            } else {
                local = "";
            }
            if (locationNameView != null) {
                locationNameView.setText(local);
            }
            cityKey = MainActivity.currentAddress.getUa_city();
            lat = MainActivity.currentAddress.getUa_lat();
            lng = MainActivity.currentAddress.getUa_lng();
            PrefsHelper.getInstance(context).putString("loation_lat", lat);
            PrefsHelper.getInstance(context).putString("location_lng", lng);
            PrefsHelper.getInstance(context).putString("city_key", cityKey);
            PrefsHelper.getInstance(context).putString("local_name", local);
            PrefsHelper.getInstance(context).putString("adCode", MainActivity.currentAddress.getUa_area());
            // Clearing the shared address makes it apply once. A second call in the same onResume
            // finds null and does nothing.
            MainActivity.currentAddress = null;
            page = "1";
            loadCategories();
        }
    }

    /**
     * Runs on both hide and show, so coming back to this tab picks up a position cached meanwhile
     * by another screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        restoreLocation();
    }

    /**
     * With both a city key and a name cached, shows the name and reloads only on a changed
     * latitude. Example: on the first call lat is still null, so a cached "31.2" does not equal it
     * and the list loads. Without a cache, categories load with whatever the position fields
     * already hold.
     */
    private void restoreLocation() {
        String cacheCityKey = PrefsHelper.getInstance(context).getString("city_key", "");
        String cacheLocalName = PrefsHelper.getInstance(context).getString("local_name", "");
        if (!TextUtils.isEmpty(cacheCityKey) && !TextUtils.isEmpty(cacheLocalName)) {
            if (locationNameView != null) {
                locationNameView.setText(cacheLocalName);
            }
            cityKey = cacheCityKey;
            String latTemp = PrefsHelper.getInstance(context).getString("loation_lat", "");
            String lngTemp = PrefsHelper.getInstance(context).getString("location_lng", "");
            // Reload only when the cached position differs from the current one
            if (TextUtils.isEmpty(latTemp) || !latTemp.equals(lat)) {
                showLoadingView();
                lat = latTemp;
                lng = lngTemp;
                page = "1";
                loadCategories();
            }
        } else {
            page = "1";
            loadCategories();
        }
    }

    private void initViews(View view) {
        sortLayout = (LinearLayout) view.findViewById(R.id.linear_sort);
        locationNameView = (TextView) view.findViewById(R.id.tv_location_name);
        searchLayout = view.findViewById(R.id.relay_search);
        scanIcon = view.findViewById(R.id.img_scan);
        netReloadView = view.findViewById(R.id.tv_net_reload);
        locationLayout = (RelativeLayout) view.findViewById(R.id.relay_location);
        locationFailLayout = (LinearLayout) view.findViewById(R.id.linear_location_fail);
        netErrorLayout = (LinearLayout) view.findViewById(R.id.linear_net_error);
        loadingLayout = (LinearLayout) view.findViewById(R.id.linear_loading);
        locationReloadView = view.findViewById(R.id.tv_location_reload);
        dataLayout = view.findViewById(R.id.linear_data);
        locationLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        locationReloadView.setOnClickListener(this);
        scanIcon.setOnClickListener(this);
        netReloadView.setOnClickListener(this);
        listView = view.findViewById(R.id.lv_shop_list);
        // The footer row holds the end-of-list text. It is hidden on page 1 and shown once the
        // last page is reached.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.lv_blank_footer, null);
        footerText = footer.findViewById(R.id.tv_content);
        listView.addFooterView(footer);
        listView.setOnItemClickListener(this);
        initSpringView(view);
    }


    /**
     * The loading panel shows a local asset page. JavaScript is enabled for that page and the
     * cache is cleared before it loads.
     */
    private void initWebView(View view) {
        loadingWebView = view.findViewById(R.id.web_loading);
        WebSettings webSettings = loadingWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(true);
        loadingWebView.clearCache(true);
        loadingWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        loadingWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        loadingWebView.loadUrl("file:///android_asset/src/loading.html");
    }

    /**
     * A pull to refresh resets page to "1" before loading the current category. Load-more reuses
     * the token left by the last response, which makes loadPartners stop with a toast once that
     * token is empty.
     */
    private void initSpringView(View view) {
        springView = view.findViewById(R.id.pull_store_view);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = "1";
                loadPartners(categoryId);
            }

            @Override
            public void onLoadMore() {
                loadPartners(categoryId);
            }
        });

        springView.setHeader(new RefreshHeader(getActivity()));
        springView.setFooter(new RefreshFooter(getActivity()));
    }

    /**
     * Accepts the fix only when both the city key and the address are non-empty. The parent passes
     * four empty strings on any failure, which shows the location-failure panel here.
     */
    @Override
    protected void onLocationResolved(String address, String city_key, String lat, String lng) {
        if (!TextUtils.isEmpty(city_key) && !TextUtils.isEmpty(address)) {
            this.cityKey = city_key;
            this.lat = lat;
            this.lng = lng;
            if (locationNameView != null) {
                locationNameView.setText(address);
            }
            page = "1";
            loadCategories();
        } else {
            showLocationFailed();
        }
    }

    /**
     * Stored under "adCode", the same key applyCurrentAddress writes for a picked address.
     */
    @Override
    protected void saveAdCode(String adCode) {
        PrefsHelper.getInstance(context).putString("adCode", adCode);
    }


    /**
     * On success with a non-empty "cate_list", an "all" entry is prepended, so index 0 is that
     * entry and becomes the selected category. A missing or empty list changes nothing, so a
     * loading panel shown earlier stays up. Errors get only JsonCallback's default handling.
     */
    private void loadCategories() {
        RequestParams requestParams = new RequestParams("Goods@cates");
        // tag(this) files the request under this fragment for OkGo's tag-based cancel.
        PostRequest<String> request = (PostRequest<String>) OkGo.<String>post("https://api.shop.example/ys.api")
                .tag(this);
        request.upString(requestParams.build(getActivity())).execute(new JsonCallback<String>(getActivity()) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = parseResponse(response);
                if (jsonObject != null) {
                    JSONArray array = jsonObject.optJSONArray("cate_list");
                    if (array != null && array.length() > 0) {
                        ArrayList<ProductCate> list = new ArrayList<>();
                        ArrayList<ProductCate> categories = (ArrayList<ProductCate>) JsonUtils.fromJsonArray(array, ProductCate.class);
                        list.add(new ProductCate("all", "全部"));
                        list.addAll(categories);
                        renderCategories(list);
                        // This is the prepended "all" entry, so the first store load after new
                        // categories is unfiltered.
                        String category = list.get(0).getGc_id();
                        categoryId = category;
                        loadPartners(category);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Rebuilds the tab row. Each tab's view tag holds its category id, which SortItemClickListener
     * reads back. Only the first tab gets the selected style. The 90 height and 81 left margin are
     * pixels, since LinearLayout.LayoutParams takes raw pixel values.
     */
    private void renderCategories(ArrayList<ProductCate> list) {
        if (sortLayout != null) {
            sortLayout.removeAllViews();
        }
        int length = list.size();

        for (int i=0;i<length;i++) {
            ProductCate cate = list.get(i);
            String name = cate.getGc_name();
            // This local shadows the field of the same name; the field is not changed here.
            String categoryId = cate.getGc_id();
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_product_sort, null);
            itemView.setTag(categoryId);
            itemView.setOnClickListener(new SortItemClickListener());
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 90);
            itemLayoutParams.leftMargin = 81;
            itemView.setLayoutParams(itemLayoutParams);
            sortViews.add(itemView);
            ((TextView) itemView).setText(name);

            if(i==0){
                itemView.setBackground(getResources().getDrawable(R.drawable.product_sort_select_bg));
                ((TextView) itemView).setTextColor(getResources().getColor(R.color.white));
            }

            sortLayout.addView(itemView);
        }
    }

    /**
     * An empty page means no more results, so it shows a toast and stops. An empty category stops
     * without any notice. Either way the pull indicator is stopped. Page "1" starts a new list and
     * re-enables loading more.
     */
    private void loadPartners(String categoryId) {
        if(TextUtils.isEmpty(page)){
            showToast("没有更多了",2000);
            if(springView!=null){
                springView.finishRefresh();
            }
            return;
        }
        if(TextUtils.isEmpty(categoryId)){
            if(springView!=null){
                springView.finishRefresh();
            }
            return;
        }
        // A page-1 load gives stores a new list, so the old adapter keeps its own list until the
        // response builds a new adapter. It also turns load-more back on and hides the end text.
        if("1".equals(page)){
            stores = new ArrayList<>();
            if(springView!=null){
                springView.setEnableFooter(true);
            }
            if(footerText!=null){
                footerText.setVisibility(View.GONE);
            }
        }
        RequestParams requestParams;
        // "all" goes to the Partners endpoint without cat_id. Any other id goes to searchPartners
        // with cat_id set.
        if("all".equals(categoryId)){
            requestParams = new RequestParams("Partner@Partners");
        }else{
            requestParams  = new RequestParams("Partner@searchPartners");
            requestParams.with("cat_id",categoryId);
        }
        requestParams.with("city_key", cityKey);
        requestParams.with("lat", lat);
        requestParams.with("lng", lng);
        // Pages hold 10 stores. The page token is sent as given, so the server decides what the
        // next token looks like.
        requestParams.with("page", page + "");
        requestParams.with("page_size", "10");
        PostRequest<String> request = (PostRequest<String>) OkGo.<String>post("https://api.shop.example/ys.api")
                .tag(this);
        request.upString(requestParams.build(getActivity())).execute(new JsonCallback<String>(getActivity()) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = parseResponse(response);
                if (jsonObject != null) {
                    JSONArray array = jsonObject.optJSONArray("data");
                    JSONObject pageJson = jsonObject.optJSONObject("page");
                    // A response with no data rows still rebuilds or refreshes the adapter and
                    // moves the page token forward.
                    if(array!=null&&array.length()>0){
                        ArrayList<Store> list = (ArrayList<Store>) JsonUtils.fromJsonArray(array, Store.class);
                        stores.addAll(list);
                    }
                    // This test must come before page is overwritten below. Otherwise a first-page
                    // response would be treated as a later page and no adapter would be built.
                    if("1".equals(page)){
                        storeAdapter = new StoreAdapter2(getActivity(), stores);
                        listView.setAdapter(storeAdapter);
                    }else{
                        if(storeAdapter!=null){
                            storeAdapter.notifyDataSetChanged();
                        }
                    }
                    // optString returns "" for a missing "next" key, which ends paging.
                    page = pageJson.optString("next");
                }
                if(springView!=null){
                    springView.finishRefresh();
                    // The end state needs both data and no next page. For example, 3 stores with
                    // next "" show the footer text and disable load-more, while an empty result
                    // leaves the footer hidden.
                    if(stores!=null&&stores.size()>0&&TextUtils.isEmpty(page)){
                        footerText.setVisibility(View.VISIBLE);
                        springView.setEnableFooter(false);
                    }
                }

                // Runs even when the response did not parse, which replaces the loading panel with
                // the data panel either way.
                showContent();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(springView!=null){
                    springView.finishRefresh();
                }
            }
        });
    }


    /**
     * The location row opens the address screen in "location" mode. Search passes the current city
     * key. The two reload links either request a fix again or retry after a delay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_scan:
                openScanner();
                break;
            case R.id.relay_location:
                Bundle bundle = new Bundle();
                bundle.putString("intent_name", "location");
                openActivity(AddressActivity.class, bundle);
                break;
            case R.id.relay_search:
                Bundle searchBundle = new Bundle();
                searchBundle.putString("city_key", cityKey);
                searchBundle.putBoolean("is_search",true);
                openActivity(SearchActivity.class, searchBundle);
                break;
            case R.id.tv_location_reload:
                requestLocation();
                break;
            case R.id.tv_net_reload:
                reloadWithDelay();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading panel, waits 2000 ms on a background thread, then sends what=1 to the
     * handler. The network check and the location request therefore run on the main thread, where
     * ReloadHandler was created.
     */
    private void reloadWithDelay() {
        showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks for the camera. If granted, it opens the scanner with pageIndex as the request code. If
     * denied with a rationale, the dialog's confirm asks again. If denied for good, the confirm
     * opens the app's settings page.
     */
    private void openScanner() {
        new RxPermissions(getActivity()).requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permissionResult) {
                if (permissionResult.granted) {
                    Intent intent = new Intent(getActivity(),
                            CaptureActivity.class);
                    startActivityForResult(intent, pageIndex);
                    getActivity().overridePendingTransition(R.anim.right_in,
                            R.anim.left_out);
                } else if (permissionResult.shouldShowRequestPermissionRationale) {
                    new PermissionPromptDialog(getActivity(), "返回", "该权限拒绝将无法使用相机", new PermissionPromptDialog.PermissionPromptListerner() {
                        @Override
                        public void permissionGranted() {
                            openScanner();
                        }

                        @Override
                        public void permissionDenied() {

                        }
                    }).show();
                } else {
                    new PermissionPromptDialog(getActivity(), "返回", "您拒绝了相机扫描的相关权限", new PermissionPromptDialog.PermissionPromptListerner() {
                        @Override
                        public void permissionGranted() {
                            openPermissionSettings();
                        }

                        @Override
                        public void permissionDenied() {

                        }
                    }).show();
                }
            }
        });
    }

    private void openPermissionSettings() {
        AppSettingsHelper helper = new AppSettingsHelper(getActivity());
        helper.openAppSettings();
    }

    /**
     * Checking position against stores.size() excludes the footer row, which sits at index
     * stores.size(). Partner type "3" also passes storeType "selfStore" to the store screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (stores != null && stores.size() > 0) {
            if (position < stores.size()) {
                Bundle bundle = new Bundle();
                bundle.putString("partner_id", stores.get(position).getPartner_id());
                bundle.putString("store_logo",stores.get(position).getPartner_header_img());
                if("3".equals(stores.get(position).getPartner_type())){
                    bundle.putString("storeType","selfStore");
                }
                openActivity(StoreActivity.class, bundle);
            }

        }
    }

    /**
     * Handles the delayed retry from reloadWithDelay. While offline it shows the network-error
     * panel; otherwise it asks for a new fix.
     */
    class ReloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!isNetworkAvailable(getActivity())) {
                        showNetError();
                    } else {
                        requestLocation();
                    }
                    break;
            }
        }
    }

    /**
     * Each show* method makes one of the four panels visible and hides the other three. They
     * assume initViews has run, since the panels are used without null checks.
     */
    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        dataLayout.setVisibility(View.GONE);
        locationFailLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        dataLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        locationFailLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Also puts the placeholder text back in the location name, so no stale place name is shown
     * beside the error.
     */
    private void showNetError() {
        if (locationNameView != null) {
            locationNameView.setText("定位中...");
        }
        netErrorLayout.setVisibility(View.VISIBLE);
        dataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        locationFailLayout.setVisibility(View.GONE);
    }

    private void showLocationFailed() {
        if (locationNameView != null) {
            locationNameView.setText("定位中...");
        }
        locationFailLayout.setVisibility(View.VISIBLE);
        netErrorLayout.setVisibility(View.GONE);
        dataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }


    /**
     * Resets page, reads the category id from the clicked view's tag, and gives all tabs the
     * unselected style before marking the clicked one. When the pull view exists, the load is
     * started through its refresh.
     */
    class SortItemClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            page = "1";
            categoryId = v.getTag()+"";
            for(int i=0;i<sortViews.size();i++){
                sortViews.get(i).setBackground(getResources().getDrawable(R.mipmap.product_sort_un_select_bg));
                ((TextView) sortViews.get(i)).setTextColor(getResources().getColor(R.color.color_font));
            }
            v.setBackground(getResources().getDrawable(R.drawable.product_sort_select_bg));
            ((TextView) v).setTextColor(getResources().getColor(R.color.white));
            if(springView!=null){
                springView.startRefresh();
            }else{
                loadPartners(categoryId);
            }
        }
    }

}
