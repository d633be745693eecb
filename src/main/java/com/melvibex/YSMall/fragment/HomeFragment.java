/*
 * Drives the mall home screen: a location header, a banner carousel, four category shortcuts and a
 * paged list of nearby stores, plus a pop-up message dialog and a one-time event coupon dialog.
 * The location comes from one of three places: the overridden hooks onLocationResolved and
 * saveAdCode, an address left in MainActivity.currentAddress, or values cached in preferences.
 * Each source sets cityKey, latitude and longitude, resets page to "1" and calls loadStores, while
 * the area code feeds loadBanners. loadStores sends page as a string and replaces it with the
 * server's "next" value; an empty value marks the last page. The show* helpers switch between the
 * loading, content, network-error and location-error areas.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melvibex.YSMall.R;
import com.melvibex.YSMall.activity.APPwebActivity;
import com.melvibex.YSMall.activity.AddressActivity;
import com.melvibex.YSMall.activity.InviteFriendsActivity;
import com.melvibex.YSMall.activity.MainActivity;
import com.melvibex.YSMall.activity.MessageActivity;
import com.melvibex.YSMall.activity.ProductSortActivity;
import com.melvibex.YSMall.activity.SearchActivity;
import com.melvibex.YSMall.activity.SelfShoppingCartActivity;
import com.melvibex.YSMall.activity.StoreActivity;
import com.melvibex.YSMall.adapter.StoreAdapter;
import com.melvibex.YSMall.adapter.WebBannerAdapter;
import com.melvibex.YSMall.util.AppSettingsHelper;
import com.melvibex.YSMall.util.HomeTabState;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.util.SelfCartStore;
import com.melvibex.YSMall.bean.ActivityCoupon;
import com.melvibex.YSMall.bean.HomeCate;
import com.melvibex.YSMall.bean.Store;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.CouponDialog;
import com.melvibex.YSMall.widget.MsgDialog;
import com.melvibex.YSMall.widget.MyListView;
import com.melvibex.YSMall.widget.PermissionPromptDialog;
import com.melvibex.frame.banner.listener.BannerImageLoader;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.melvibex.frame.recyclerBanner.BannerLayout;
import com.melvibex.refresh.view.RefreshFooter;
import com.melvibex.refresh.view.RefreshHeader;
import com.melvibex.refresh.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import google.zxing.CaptureActivity;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as the click listener for the header and category views and as the list's item listener,
 * and its onBannerClick is handed to each WebBannerAdapter; requestLocation, isNetworkAvailable,
 * openActivity, checkLogin, checkAuth, showToast and parseResponse are not defined here and come
 * from the superclass chain.
 */
public class HomeFragment extends LocationFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BannerImageLoader {

    /**
     * Survives repeated onCreateView calls, so views are bound and the first requests are sent
     * only once per fragment instance.
     */
    private View rootView; // 缓存Fragment布局
    private Context activityContext;

    private MyListView productListView;
    private SpringView refreshView;
    private LinearLayout locationFailLayout, netErrorLayout, loadingLayout;

    private RelativeLayout locationLayout;
    private RelativeLayout searchLayout;
    private RelativeLayout shoppingCartLayout;
    private ImageView selfCartIcon;
    private ImageView scanIcon;
    private TextView netReloadText, cartCountText;
    private WebView loadingWebView;
    private ImageView vipIcon;
    private TextView locationReloadText;
    private TextView emptyText;

    private ImageView categoryOneIcon, categoryTwoIcon, categoryThreeIcon, categoryFourIcon, inviteIcon;
    private TextView categoryOneText, categoryTwoText, categoryThreeText, categoryFourText;
    /**
     * Filled by loadHomeCategories; the icons, labels and openCategory use only the first four
     * entries.
     */
    private ArrayList<HomeCate> homeCates;
    private DisplayImageOptions imageOptions;
    private LinearLayout categoryOneLayout, categoryTwoLayout, categoryThreeLayout, categoriesFourLayout, categoriesFiveLayout;
    private StoreAdapter storeAdapter;

    private TextView locationText;

    BannerLayout bannerLayout;
    /**
     * Parallel to bannerUrls: index i here is the image whose link is bannerUrls[i]. Both lists
     * are replaced together on each non-empty banner response.
     */
    private ArrayList<String> bannerImages = new ArrayList<>();
    private ArrayList<String> bannerUrls = new ArrayList<>();

    /**
     * Backing list for storeAdapter; replaced by a fresh list on page 1 and appended to on later
     * pages.
     */
    private ArrayList<Store> stores = new ArrayList<>();
    /**
     * Request parameters for loadStores; written by refreshLocation, restoreCachedLocation and
     * onLocationResolved.
     */
    private String latitude, longitude, cityKey;
    /**
     * Area code sent as "county" to the banner request.
     */
    private String adCode = "";
    /**
     * Page sent to the store request as a string: "1" restarts the list, and an empty string means
     * the server reported no next page.
     */
    private String page = "1";
    /**
     * Created in onCreateView, so with the no-argument Handler constructor its messages are
     * handled on the main thread, where the view updates in RetryHandler may run.
     */
    private RetryHandler retryHandler;



    /**
     * Kept so onResume does not fetch and stack a new pop-up while this one is still showing.
     */
    MsgDialog msgDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activityContext = getActivity();
        // A View can have only one parent, so the cached root is detached from its old container
        // before it is returned again; otherwise adding it would throw.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);

            retryHandler = new RetryHandler();
            bindViews(rootView);
            initWebView(rootView);
            initSpringView(rootView);
            // Restores the cart before loadInitialData so updateCartBadge reads the restored
            // totalCount.
            SelfCartStore.loadFromPrefs(getActivity());
            loadInitialData();
            // Runs after the views are bound, because the location hooks write to locationText and
            // the layouts.
            requestLocation();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only while HomeTabState marks the home tab as current.
        if (HomeTabState.homeTag.equals("HomeFragment")) {
            if (!isNetworkAvailable(activityContext)) {
                showNetError();
            } else {
                // With homeVisible set, this does one full relocation and clears the flag;
                // otherwise it only applies an address waiting in MainActivity.currentAddress, if
                // there is one.
                if (HomeTabState.homeVisible) {
                    showLoadingView();
                    requestLocation();
                    HomeTabState.homeVisible = false;
                } else {
                    refreshLocation();
                }
                if (msgDialog == null||!msgDialog.isShowing()) {
                    loadPopMessages();
                }
                updateCartBadge();
                // The coupon request runs on every resume, but loadActivityCoupon returns early
                // once its preference flag is set.
                loadActivityCoupon();
            }
        }
    }

    /**
     * Consumes MainActivity.currentAddress once: it applies and caches that address, reloads
     * banners and stores, then clears the field so later resumes do not reload.
     */
    private void refreshLocation() {
        if (MainActivity.currentAddress != null) {
            showLoadingView();

            String detail_address = MainActivity.currentAddress.getUa_detail_address();
            if (!TextUtils.isEmpty(detail_address)) {
                // The detail address is split on ';' and only the second part is shown. For
                // example "A;B;C" shows "B", while a value with no ';' is kept whole.
                String[] strings = detail_address.split(";");
                if (strings != null && strings.length > 1) {
                    detail_address = strings[1];
                }
            } else {
                detail_address = "";
            }

            if (locationText != null) {
                locationText.setText(detail_address);
            }
            cityKey = MainActivity.currentAddress.getUa_city();
            latitude = MainActivity.currentAddress.getUa_lat();
            longitude = MainActivity.currentAddress.getUa_lng();

            // 地址缓存在preference里
            PrefsHelper.getInstance(activityContext).putString("loation_lat", latitude);
            PrefsHelper.getInstance(activityContext).putString("location_lng", longitude);
            PrefsHelper.getInstance(activityContext).putString("city_key", cityKey);
            PrefsHelper.getInstance(activityContext).putString("local_name", detail_address);

            adCode = MainActivity.currentAddress.getUa_area();
            PrefsHelper.getInstance(activityContext).putString("adCode", adCode);
            // saveAdCode stores the code again and reloads the banners for it.
            saveAdCode(adCode);

            MainActivity.currentAddress = null;

            // Resets paging so loadStores rebuilds the list from the first page.
            page = "1";
            loadStores();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        restoreCachedLocation();

        String adCode = PrefsHelper.getInstance(activityContext).getString("adCode", "");
        if(!TextUtils.isEmpty(adCode)){
            saveAdCode(adCode);
        }
    }

    /**
     * Applies only when both the city key and the place name are cached. It reloads stores only
     * when the cached latitude is empty or differs from the current one, so a cached "30.1"
     * against a current "30.1" changes the label and makes no request.
     */
    private void restoreCachedLocation() {
        String cityKey = PrefsHelper.getInstance(activityContext).getString("city_key", "");
        String localName = PrefsHelper.getInstance(activityContext).getString("local_name", "");

        if (!TextUtils.isEmpty(cityKey) && !TextUtils.isEmpty(localName)) {
            if (locationText != null) {
                locationText.setText(localName);
            }
            this.cityKey = cityKey;

            String lat = PrefsHelper.getInstance(activityContext).getString("loation_lat", "");
            String lng = PrefsHelper.getInstance(activityContext).getString("location_lng", "");
            if (TextUtils.isEmpty(lat) || !lat.equals(latitude)) {
                showLoadingView();
                latitude = lat;
                longitude = lng;

                page = "1";
                loadStores();
            }

        }
    }

    private void bindViews(View view) {
        productListView = view.findViewById(R.id.lv_product_list);
        locationLayout = view.findViewById(R.id.relay_location);
        locationText = view.findViewById(R.id.tv_location_name);

        searchLayout = view.findViewById(R.id.relay_search);
        selfCartIcon = view.findViewById(R.id.img_self_cart);
        scanIcon = view.findViewById(R.id.img_scan);

        netReloadText = view.findViewById(R.id.tv_net_reload);
        cartCountText = view.findViewById(R.id.tv_goods_total);

        vipIcon = view.findViewById(R.id.img_vip_member);
        locationReloadText = view.findViewById(R.id.tv_location_reload);
        shoppingCartLayout = view.findViewById(R.id.relay_shopping_cart);

        inviteIcon = view.findViewById(R.id.img_invite_friends);
        // The footer is inflated with no parent and added to the list before any adapter is set;
        // its tv_content text is shown only when the last page is reached.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.lv_blank_footer, null);  // xml to View
        emptyText = footerView.findViewById(R.id.tv_content);
        productListView.addFooterView(footerView);

        categoryOneIcon = view.findViewById(R.id.img_categories_one);
        categoryTwoIcon = view.findViewById(R.id.img_categories_two);
        categoryThreeIcon = view.findViewById(R.id.img_categories_three);
        categoryFourIcon = view.findViewById(R.id.img_categories_four);
        categoryOneText = view.findViewById(R.id.tv_categories_one);
        categoryTwoText = view.findViewById(R.id.tv_categories_two);
        categoryThreeText = view.findViewById(R.id.tv_categories_three);
        categoryFourText = view.findViewById(R.id.tv_categories_four);

        categoryOneLayout = view.findViewById(R.id.linear_categories_one);
        categoryTwoLayout = view.findViewById(R.id.linear_categories_two);
        categoryThreeLayout = view.findViewById(R.id.linear_categories_three);
        categoriesFourLayout = view.findViewById(R.id.linear_categories_four);
        categoriesFiveLayout = view.findViewById(R.id.linear_categories_five);

        locationFailLayout = view.findViewById(R.id.linear_location_fail);
        netErrorLayout = view.findViewById(R.id.linear_net_error);
        loadingLayout = view.findViewById(R.id.linear_loading);

        bannerLayout = view.findViewById(R.id.recycler);

        categoryOneLayout.setOnClickListener(this);
        categoryTwoLayout.setOnClickListener(this);
        categoryThreeLayout.setOnClickListener(this);
        categoriesFourLayout.setOnClickListener(this);
        categoriesFiveLayout.setOnClickListener(this);

        inviteIcon.setOnClickListener(this);
        locationReloadText.setOnClickListener(this);
        vipIcon.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        selfCartIcon.setOnClickListener(this);
        netReloadText.setOnClickListener(this);
        productListView.setOnItemClickListener(this);
        scanIcon.setOnClickListener(this);

        // Builds imageOptions here, so they exist before loadHomeCategories (called after
        // bindViews) displays the icons.
        initImageOptions();
    }

    private void loadInitialData() {
        loadHomeCategories();
        updateCartBadge();
    }

    private void initWebView(View view) {
        loadingWebView = (WebView) view.findViewById(R.id.web_loading);
        WebSettings webSettings = loadingWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(true);
        loadingWebView.clearCache(true);
        //不显示webview的滚动条
        loadingWebView.setHorizontalScrollBarEnabled(false);
        loadingWebView.setVerticalScrollBarEnabled(false);
        // Loads a bundled local page; JavaScript is enabled above.
        loadingWebView.loadUrl("file:///android_asset/src/loading.html");
    }

    private void initSpringView(View view) {
        refreshView = (SpringView) view.findViewById(R.id.view_refresh);
        refreshView.setType(SpringView.Type.FOLLOW);
        refreshView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1; load-more below keeps page, which holds
                // the "next" value from the previous response.
                page = "1";
                loadStores();
            }

            @Override
            public void onLoadMore() {
                loadStores();
            }
        });
        refreshView.setScrollListener(new SpringView.OnScrollListener() {
            @Override
            public void onScrollStart() {
                // The floating cart button is hidden while the list scrolls and shown again when
                // scrolling stops.
                shoppingCartLayout.setVisibility(View.GONE);
            }

            @Override
            public void onScrollEnd() {
                shoppingCartLayout.setVisibility(View.VISIBLE);
            }
        });
        refreshView.setHeader(new RefreshHeader(getActivity()));
        refreshView.setFooter(new RefreshFooter(getActivity()));
    }

    /**
     * Fetches banners for an area code. An empty or missing banner_list leaves the current banners
     * in place; otherwise both lists are rebuilt and a new adapter is set.
     */
    private void loadBanners(String areaCode) {
        RequestParams params = new RequestParams("System@shopBanners");
        params.with("county", areaCode);
        OkGo.<String>post("https://api.shop.example/mall.api")
                .tag(this)
                .upString(params.build(activityContext))
                .execute(new JsonCallback<String>(activityContext) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject data = parseResponse(response);
                        if (data != null) {
                            JSONArray bannerArray = data.optJSONArray("banner_list");
                            if (bannerArray != null && bannerArray.length() > 0) {
                                bannerImages = new ArrayList<>();
                                bannerUrls = new ArrayList<>();
                                for (int i = 0; i < bannerArray.length(); i++) {
                                    try {
                                        // Both adds use the same getJSONObject(i), so if one
                                        // element fails, both adds are skipped and the two lists
                                        // stay index-aligned; missing keys give "" from optString.
                                        bannerImages.add(bannerArray.getJSONObject(i).optString("b_img"));
                                        bannerUrls.add(bannerArray.getJSONObject(i).optString("b_url"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (bannerImages != null && bannerImages.size() > 0) {
                                    WebBannerAdapter webBannerAdapter = new WebBannerAdapter(getActivity(), bannerImages);
                                    webBannerAdapter.notifyDataSetChanged();
                                    webBannerAdapter.setOnBannerItemClickListener(HomeFragment.this::onBannerClick);
                                    bannerLayout.setAdapter(webBannerAdapter);
                                    bannerLayout.requestFocus();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onBannerClick(int i) { // 点击广告，有链接时打开网页
        if (bannerUrls != null && bannerUrls.size() > 0) {
            String url = bannerUrls.get(i);
            if (!TextUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                ((MainActivity) getActivity()).pushActivityWithBundle(APPwebActivity.class, bundle);
            }
        }
    }

    public void initImageOptions() {
        // Uses the default home icon for an empty URI, a failed load and while loading, and caches
        // images in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.home_icon_default)
                .showImageOnFail(R.mipmap.home_icon_default)
                .showImageOnLoading(R.mipmap.home_icon_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * Asks the server for 4 categories. The shortcuts are filled only when at least 4 come back;
     * with fewer, the defaults stay, and entries beyond the fourth are ignored.
     */
    private void loadHomeCategories() {
        RequestParams params = new RequestParams("Goods@homeCates");
        params.with("num", "4");
        OkGo.<String>post("https://api.shop.example/mall.api")
                .tag(this)
                .upString(params.build(activityContext))
                .execute(new JsonCallback<String>(getActivity()) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject data = parseResponse(response);
                        if (data != null) {
                            JSONArray cateList = data.optJSONArray("cate_list");
                            if (cateList != null && cateList.length() > 0) {
                                homeCates = (ArrayList<HomeCate>) JsonUtils.fromJsonArray(cateList, HomeCate.class);
                                if (homeCates != null && homeCates.size() >= 4) {
                                    ImageLoader.getInstance().displayImage(homeCates.get(0).getGc_img(), categoryOneIcon, imageOptions);
                                    ImageLoader.getInstance().displayImage(homeCates.get(1).getGc_img(), categoryTwoIcon, imageOptions);
                                    ImageLoader.getInstance().displayImage(homeCates.get(2).getGc_img(), categoryThreeIcon, imageOptions);
                                    ImageLoader.getInstance().displayImage(homeCates.get(3).getGc_img(), categoryFourIcon, imageOptions);
                                    categoryOneText.setText(homeCates.get(0).getGc_name());
                                    categoryTwoText.setText(homeCates.get(1).getGc_name());
                                    categoryThreeText.setText(homeCates.get(2).getGc_name());
                                    categoryFourText.setText(homeCates.get(3).getGc_name());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The fifth shortcut has no category of its own; openCategory(4) opens the sort screen
        // with no sort id.
        switch (view.getId()) {
            case R.id.linear_categories_one:
                openCategory(0);
                break;
            case R.id.linear_categories_two:
                openCategory(1);
                break;
            case R.id.linear_categories_three:
                openCategory(2);
                break;
            case R.id.linear_categories_four:
                openCategory(3);
                break;
            case R.id.linear_categories_five:
                openCategory(4);
                break;
            case R.id.img_vip_member:
                checkLoginAndAuth();
                break;
            case R.id.tv_net_reload:

                retryLoad();
                break;
            case R.id.img_scan:
                scanQrCode();
                break;
            case R.id.tv_location_reload:
                requestLocation();
                break;
            case R.id.img_self_cart:
                openActivity(SelfShoppingCartActivity.class);
                break;
            case R.id.img_invite_friends:


                // Invite friends needs both a login and a passing auth check.
                if (checkLogin()) {
                    if (checkAuth()) {
                        openActivity(InviteFriendsActivity.class);
                    }
                }

                break;


            case R.id.relay_location:
                Bundle bundle = new Bundle();
                // AddressActivity is opened with intent_name "location".
                bundle.putString("intent_name", "location");
                openActivity(AddressActivity.class, bundle);
                break;
            case R.id.relay_search:
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("is_search", true);
                openActivity(SearchActivity.class, bundle1);
                break;


        }
    }

    /**
     * Shows the loading view, waits 2 seconds on a background thread, then posts what=1 so the
     * network check and relocation run on the main thread through RetryHandler.
     */
    private void retryLoad() {
        showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //这里进行耗时操作
                try {
                    Thread.sleep(2000);
                    if (retryHandler != null) {
                        Message msg = retryHandler.obtainMessage();
                        msg.what = 1;
                        retryHandler.sendMessage(msg);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    /**
     * Acts only on what == 1: it shows the network error if there is still no connection, else
     * requests the location again.
     */
    class RetryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!isNetworkAvailable(activityContext)) {
                        showNetError();
                    } else {
                        requestLocation();

                    }
                default:
                    break;
            }
        }
    }

    private void openCategory(int index) {
        // Taps do nothing until at least 4 categories have loaded, including the fifth shortcut
        // (index 4), which needs no category data.
        if (homeCates != null && homeCates.size() >= 4) {
            Bundle bundle = new Bundle();
            if (index != 4) {
                bundle.putString("sort_id", homeCates.get(index).getGc_id());
                bundle.putString("name", homeCates.get(index).getGc_name());
            }
            openActivity(ProductSortActivity.class, bundle);
        }
    }

    private void scanQrCode() {
        // requestEach emits one result for the single CAMERA permission.
        new RxPermissions(getActivity()).requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permissionResult) {
                if (permissionResult.granted) {

                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    // The scanner is started for a result with the inherited pageIndex as its
                    // request code.
                    startActivityForResult(intent, pageIndex);
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

                } else {
                    // When a rationale can be shown, the dialog's confirm asks again by calling
                    // scanQrCode recursively. When no rationale can be shown, the dialog's confirm
                    // opens the app settings instead.
                    if (permissionResult.shouldShowRequestPermissionRationale) {
                        new PermissionPromptDialog(getActivity(), "返回", "该权限拒绝将无法使用相机",
                                new PermissionPromptDialog.PermissionPromptListerner() {
                                    @Override
                                    public void permissionGranted() {
                                        scanQrCode();
                                    }

                                    @Override
                                    public void permissionDenied() {
                                    }
                                }).show();
                    } else {
                        new PermissionPromptDialog(getActivity(), "返回", "您拒绝了相机扫描的相关权限",
                                new PermissionPromptDialog.PermissionPromptListerner() {
                                    @Override
                                    public void permissionGranted() {
                                        openAppSettings();

                                    }

                                    @Override
                                    public void permissionDenied() {
                                    }
                                }).show();
                    }
                }
            }
        });
    }

    private void openAppSettings() {
        new AppSettingsHelper(getActivity()).open();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (stores != null && stores.size() > 0) {
            // Only positions below stores.size() open a store, so the footer row at position
            // stores.size() is ignored.
            if (position < stores.size()) {
                Bundle bundle = new Bundle();
                bundle.putString("partner_id", stores.get(position).getPartner_id());
                bundle.putString("store_logo", stores.get(position).getPartner_header_img());
                // Partner type "3" adds storeType "selfStore" to the store screen's bundle.
                if ("3".equals(stores.get(position).getPartner_type())) {
                    bundle.putString("storeType", "selfStore");
                }
                openActivity(StoreActivity.class, bundle);
            }
        }
    }

    private void updateCartBadge() {
        // A zero count hides the badge with INVISIBLE, which keeps its layout space; the text is
        // set in both cases.
        if (SelfCartStore.totalCount > 0) {
            cartCountText.setVisibility(View.VISIBLE);
        } else {
            cartCountText.setVisibility(View.INVISIBLE);
        }
        cartCountText.setText(SelfCartStore.totalCount + "");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Persists the cart every time the fragment stops; onCreateView reads it back with
        // loadFromPrefs.
        SelfCartStore.saveToPrefs(getActivity());
    }

    // ------------ 定位更新 -------------

    @Override
    protected void onLocationResolved(String localName, String cityKey, String lat, String lng) {
        // An empty city key or place name switches to the location-error area; otherwise the
        // result is applied and stores reload from page 1.
        if (TextUtils.isEmpty(cityKey) || TextUtils.isEmpty(localName)) {
            showLocationError();
        } else {
            this.cityKey = cityKey;
            this.latitude = lat;
            this.longitude = lng;
            if (locationText != null) {
                locationText.setText(localName);
            }
            page = "1";
            loadStores();
        }
    }

    @Override
    protected void saveAdCode(String adCode) {
        // Empty codes are ignored. A non-empty code is cached and the banners are reloaded for it
        // before the field is updated.
        if(!TextUtils.isEmpty(adCode)){
            PrefsHelper.getInstance(activityContext).putString("adCode", adCode);
            loadBanners(adCode);
            this.adCode = adCode;
        }
    }

    // ------------ 加载商家列表 -------------

    private void loadStores() {

        // An empty page means the last response had no next page, so this only shows a toast and
        // stops the spinner, with no request sent.
        if (TextUtils.isEmpty(page)) {
            showToast("没有更多了", 2000);
            if (refreshView != null) {
                refreshView.finishRefresh();
            }
        } else {
            // Page 1 empties the visible list at once, then gives stores a fresh list. It also
            // re-enables load-more and hides the end-of-list text.
            if ("1".equals(page)) {
                if (stores != null && stores.size() > 0) {
                    stores.clear();
                    // The adapter on screen holds the cleared list.
                    if (storeAdapter != null) {
                        storeAdapter.notifyDataSetChanged();
                    }
                }
                stores = new ArrayList<>();
                if (refreshView != null) {
                    refreshView.setEnableFooter(true);
                }
                if (emptyText != null) {
                    emptyText.setVisibility(View.GONE);
                }
            }
            RequestParams params = new RequestParams("Partner@homePartners");
            params.with("city_key", cityKey);
            params.with("lat", latitude);
            params.with("lng", longitude);
            params.with("page", page);
            // Ten stores per page.
            params.with("page_size", "10");
            OkGo.<String>post("https://api.shop.example/mall.api")
                    .tag(this)
                    .upString(params.build(activityContext))
                    .execute(new JsonCallback<String>(getActivity()) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject data = parseResponse(response);
                            if (data != null) {
                                JSONArray array = data.optJSONArray("data");
                                JSONObject pageObject = data.optJSONObject("page");
                                if (array != null && array.length() > 0) {
                                    ArrayList<Store> results = (ArrayList<Store>) JsonUtils.fromJsonArray(array, Store.class);
                                    // On page 1 this appends to the fresh list made before the
                                    // request.
                                    stores.addAll(results);
                                }
                                // A first page gets a new adapter bound to the current list; later
                                // pages only notify the existing adapter.
                                if ("1".equals(page)) {
                                    storeAdapter = new StoreAdapter(getActivity(), stores);
                                    productListView.setAdapter(storeAdapter);
                                } else {
                                    if (storeAdapter != null) {
                                        storeAdapter.notifyDataSetChanged();
                                    }
                                }
                                // Takes the server's next page. For example, page "1" with next
                                // "2" makes load-more send "2"; an empty next makes the following
                                // load-more stop at the toast.
                                page = pageObject.optString("next");
                            }
                            if (refreshView != null) {
                                refreshView.finishRefresh();
                                // At the end of a non-empty list, this shows the end text and
                                // disables load-more; an empty result changes neither.
                                if (stores != null && stores.size() > 0 && TextUtils.isEmpty(page)) {
                                    emptyText.setVisibility(View.VISIBLE);
                                    refreshView.setEnableFooter(false);
                                }
                            }
                            // Switches to the content area after every successful response, even
                            // when parsing returned null.
                            showContent();
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // On error only the spinner is stopped; the visible area stays
                            // whatever it was.
                            if (refreshView != null) {
                                refreshView.finishRefresh();
                            }
                        }
                    });
        }


    }







    // ------------ 界面控制 -------------

    private void showLoadingView() {
        // Each show* helper makes one of the four areas visible and sets the other three to GONE.
        loadingLayout.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        locationFailLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        refreshView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        locationFailLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);
    }

    private void showNetError() {
        netErrorLayout.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        locationFailLayout.setVisibility(View.GONE);
    }

    private void showLocationError() {
        locationFailLayout.setVisibility(View.VISIBLE);
        netErrorLayout.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches pending pop-up messages and shows only the first in a dialog; its OK button marks
     * every returned message as read.
     */
    private void loadPopMessages() {
        RequestParams params = new RequestParams("User@popMsg");
        OkGo.<String>post("https://api.shop.example/mall.api")
                .tag(this)
                .upString(params.build(activityContext))
                .execute(new JsonCallback<String>(activityContext) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject msgsObject = parseResponse(response);
                        if (msgsObject != null) {
                            JSONArray array = msgsObject.optJSONArray("pop_msgs");
                            if (array != null && array.length() > 0) {
                                ArrayList<com.melvibex.YSMall.bean.Message> messages = (ArrayList<com.melvibex.YSMall.bean.Message>) JsonUtils.fromJsonArray(array, com.melvibex.YSMall.bean.Message.class);
                                com.melvibex.YSMall.bean.Message firstMessage = messages.get(0);
                                msgDialog = new MsgDialog(getActivity(), firstMessage,new MsgDialog.OnButtonListener() {
                                    @Override
                                    public void ok() {
                                        ArrayList<String> messageIDs = new ArrayList<>();
                                        for (com.melvibex.YSMall.bean.Message message : messages) {
                                            // Collects the IDs of all returned messages, not only
                                            // the one shown.
                                            messageIDs.add(message.getMsg_id());
                                        }
                                        markMessagesRead(messageIDs);
                                    }
                                });
                                msgDialog.show();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    private void markMessagesRead(ArrayList<String> messageIDs) {
        RequestParams params = new RequestParams("User@setRead");
        // Turns the ID list into a JSON array value through a string round trip, for example
        // ["a","b"].
        params.with("mids", com.alibaba.fastjson.JSONArray.parse(JSON.toJSONString(messageIDs)));
        OkGo.<String>post("https://api.shop.example/mall.api")
                .tag(this)
                .upString(params.build(getActivity()))
                .execute(new JsonCallback<String>(getActivity()) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Uses the host activity's parseResponse, so the host must be a
                        // BaseActivity; after a successful mark, the message list opens only when
                        // more than one message was returned.
                        if (((BaseActivity) getActivity()).parseResponse(response) != null && messageIDs != null && messageIDs.size() > 1) {
                            openActivity(MessageActivity.class);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    private void loadActivityCoupon() {
        // Shows the event coupon once: the flag is set after any parsed response, even one with no
        // coupons, and nothing is requested while no username is stored.
        boolean isGetActivityCoupon = PrefsHelper.getInstance(activityContext).getBoolean("is_get_activity_coupon", false);
        if (!isGetActivityCoupon) {
            String username = PrefsHelper.getInstance(getActivity()).getString("username", "");
            if (!TextUtils.isEmpty(username)) {
                RequestParams params = new RequestParams("Coupon@eventActive");
                // Asks for event 1's coupons.
                params.with("event_id", "1");
                OkGo.<String>post("https://api.shop.example/mall.api")
                        .tag(this)
                        .upString(params.build(activityContext))
                        .execute(new JsonCallback<String>(activityContext) {
                            @Override
                            public void onSuccess(Response<String> response) {
                                JSONObject data = parseResponse(response);
                                if (data != null) {
                                    PrefsHelper.getInstance(activityContext).putBoolean("is_get_activity_coupon", true);
                                    JSONArray couponArray = data.optJSONArray("data");
                                    if (couponArray != null && couponArray.length() > 0) {
                                        ArrayList<ActivityCoupon> activityCoupons = (ArrayList<ActivityCoupon>) JsonUtils.fromJsonArray(couponArray, ActivityCoupon.class);
                                        if (activityCoupons != null && activityCoupons.size() > 0) {
                                            CouponDialog couponDialog = new CouponDialog(activityContext, activityCoupons);
                                            couponDialog.show();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                // On failure, the inherited loading indicator is also hidden.
                                hideLoading();
                            }
                        });
            }
        }
    }
}
