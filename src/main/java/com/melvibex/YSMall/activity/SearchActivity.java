/*
 * Lists stores returned by "Partner@searchPartners" in one of three modes chosen by intent extras.
 * In keyword search the search bar is shown; with a "sort_id" the screen stays on that category;
 * otherwise a row of tabs is built from "Goods@cates", with the first tab preselected and its
 * stores loaded. Every load goes through loadStores, which combines the saved city key, the search
 * text, a category id and the saved coordinates into one request. Each response replaces the
 * stores list and its adapter, and onItemClick reads that same list to open StoreActivity with the
 * store's id, logo and the coordinates.
 */
package com.melvibex.YSMall.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.StoreAdapter2;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.bean.ProductCate;
import com.melvibex.YSMall.bean.Store;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.ClearEditText;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * 搜索
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    //商家列表
    private ListView storeList;
    //商品分类布局
    private LinearLayout sortLayout;
    private ImageView backButton;
    private TextView titleText;
    private ClearEditText searchEdit;
    private RelativeLayout titleBar;
    private RelativeLayout searchLayout;
    private TextView cancelText;
    //商品分类子布局列表
    ArrayList<View> sortTabs = new ArrayList<>();
    private StoreAdapter2 storeAdapter;
    /**
     * Read once in initData, sent with every store request and handed on to StoreActivity.
     */
    private String latitude;
    private String longitude;
    /**
     * When empty, city_key is left out of the request.
     */
    private String cityKey;

    /**
     * Comes from the "is_search" extra and also decides what the cancel button does.
     */
    private boolean isSearch;  //是否为搜索
    /**
     * Set from the "sort_id" extra, so it is null when that extra is absent; TextUtils.isEmpty
     * treats null as empty.
     */
    private String sortId = "";  //商品分类id
    /**
     * Replaced by each loadStores response and read by onItemClick.
     */
    private ArrayList<Store> stores;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // initViews must come first, because initData changes the visibility of those views.
        initViews();
        initData();
    }

    private void initData() {
        sortId = getIntent().getStringExtra("sort_id");
        latitude = PrefsHelper.getInstance(this).getString("loation_lat");
        longitude = PrefsHelper.getInstance(this).getString("location_lng");
        cityKey = PrefsHelper.getInstance(this).getString("city_key");
        // Defaults to false, so a caller that passes no extras gets the category-tab mode.
        isSearch = getIntent().getBooleanExtra("is_search", false);
        if (isSearch) {  //如果为搜索，则显示搜索标题栏而隐藏主标题栏
            searchLayout.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(sortId)) {  //有分类id则显示店铺列表
                sortLayout.setVisibility(View.GONE);
                loadStores(sortId);
                // In fixed-category mode the title comes from the "name" extra.
                titleText.setText(getIntent().getStringExtra("name"));
            } else {   //没有分类id则显示分类栏并初始化商品列表以第一个栏目为标准
                sortLayout.setVisibility(View.VISIBLE);
                // In tab mode the list stays empty until the categories arrive and the first one
                // is loaded.
                loadCategories();
            }
        }
    }

    private void initViews() {
        storeList = (ListView) findViewById(R.id.lv_shop_list);
        sortLayout = (LinearLayout) findViewById(R.id.linear_sort);
        backButton = (ImageView) findViewById(R.id.img_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        searchEdit = (ClearEditText) findViewById(R.id.et_search);
        titleBar = (RelativeLayout) findViewById(R.id.relay_title_bar);
        searchLayout = (RelativeLayout) findViewById(R.id.relay_search);
        cancelText = (TextView) findViewById(R.id.tv_cancel);

        // Store taps go to onItemClick; the back and cancel views share onClick.
        storeList.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        //软键盘搜索键监听
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action is consumed by returning true; other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        // Searches without a category id, so only the keyword, city and
                        // coordinates narrow the results.
                        loadStores("");
                    } else {
                        showToast("请输入搜索内容", 2000);
                    }
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps when no stores are loaded; position indexes stores directly because the
        // adapter was built from that list.
        if (stores != null && stores.size() > 0 && position <= stores.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("partner_id", stores.get(position).getPartner_id());
            bundle.putString("store_logo", stores.get(position).getPartner_header_img());
            bundle.putString("lat", latitude);
            bundle.putString("lng", longitude);
            pushActivityWithBundle(StoreActivity.class, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back://主界面的返回
                closeWithAnim();
                break;
            case R.id.tv_cancel://搜索界面的返回
                // In search mode cancel leaves the screen; otherwise it swaps the search bar back
                // for the title bar.
                if (isSearch) {
                    closeWithAnim();
                } else {
                    searchLayout.setVisibility(View.GONE);
                    titleBar.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 下面是商品分页栏处理过程
     */

    /**
     * 加载商品分类数据
     */
    private void loadCategories() {
        // Action "Goods@cates" takes no parameters.
        final RequestParams params = new RequestParams("Goods@cates");

        OkGo.<String>post("https://api.shop.example/ys.api")
                .tag(this)
                .upString(params.build(this))
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = parseResponse(response);
                        if (jsonObject != null) {
                            // "cate_list" is mapped to ProductCate objects; a null or empty result
                            // leaves both the tab row and the store list empty.
                            ArrayList<ProductCate> productCates = (ArrayList<ProductCate>) JsonUtils.fromJsonArray(
                                    jsonObject.optJSONArray("cate_list"), ProductCate.class);
                            if (productCates != null && productCates.size() > 0) {
                                addSortTabs(productCates);
                                // Loads the first category, the same tab addSortTabs highlights at
                                // index 0.
                                String sortId = productCates.get(0).getGc_id();
                                loadStores(sortId);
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
     * 添加排序项目栏
     *
     * @param productCates 商品分类列表
     */
    private void addSortTabs(ArrayList<ProductCate> productCates) {
        // Each tab keeps its category id as its tag, which SortTabClickListener reads back when it
        // is tapped.
        int size = productCates.size();
        for (int index = 0; index < size; index++) {
            ProductCate productCate = productCates.get(index);
            String sortName = productCate.getGc_name();
            String id = productCate.getGc_id();
            // The inflated root is cast to TextView below, so item_product_sort's root must be a
            // TextView.
            View sortTab = LayoutInflater.from(this).inflate(R.layout.item_product_sort, null);
            sortTab.setTag(id);
            sortTab.setOnClickListener(new SortTabClickListener());
            // Raw LayoutParams values are pixels: a height of 90 px and a left margin of 81 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 90);
            layoutParams.leftMargin = 81;
            sortTab.setLayoutParams(layoutParams);

            sortTabs.add(sortTab);
            ((TextView) sortTab).setText(sortName);

            // Only the first tab starts selected; the others keep the layout's own background
            // until a click resets them.
            if (index == 0) {
                sortTab.setBackground(getResources().getDrawable(R.drawable.product_sort_select_bg));
                ((TextView) sortTab).setTextColor(getResources().getColor(R.color.white));
            }
            sortLayout.addView(sortTab);
        }
    }

    /**
     * 设置商品栏点击监听
     */
    class SortTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example with three tabs where the second is tapped: all three get the unselected
            // look, then only the second gets the selected background and white text.
            for (int index = 0; index < sortTabs.size(); index++) {
                sortTabs.get(index).setBackground(getResources().getDrawable(R.mipmap.product_sort_un_select_bg));
                ((TextView) sortTabs.get(index)).setTextColor(getResources().getColor(R.color.color_font));
            }
            v.setBackground(getResources().getDrawable(R.drawable.product_sort_select_bg));
            ((TextView) v).setTextColor(getResources().getColor(R.color.white));
            // Concatenating with "" turns the tag into a String; the tags set in addSortTabs hold
            // category ids.
            String sortId = v.getTag() + "";
            loadStores(sortId);
        }
    }

    /**
     * 下面是店铺列表处理过程
     */

    /**
     * 加载店铺数据
     *
     * @param sortId 商家分类id
     */
    private void loadStores(final String sortId) {
        // Optional values are added only when non-empty. The coordinates, page "1" and page_size
        // "100" are always sent, so at most 100 stores appear and no further pages are requested.
        RequestParams params = new RequestParams("Partner@searchPartners");
        if (!TextUtils.isEmpty(cityKey)) {
            params.with("city_key", cityKey);
        }
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            params.with("keyword", searchEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(sortId)) {
            params.with("cat_id", sortId);
        }
        params.with("lat", latitude);
        params.with("lng", longitude);
        params.with("page", "1");
        params.with("page_size", "100");

        OkGo.<String>post("https://api.shop.example/ys.api")
                .tag(this)
                .upString(params.build(this))
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = parseResponse(response);
                        if (jsonObject != null) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Each response gets a new adapter, which replaces the list shown
                                // before.
                                stores = (ArrayList<Store>) JsonUtils.fromJsonArray(jsonArray, Store.class);
                                storeAdapter = new StoreAdapter2(SearchActivity.this, stores);
                                storeList.setAdapter(storeAdapter);
                            } else {
                                // sortId is empty only for keyword searches, so only they get a
                                // not-found toast; an empty category just shows an empty list.
                                if (TextUtils.isEmpty(sortId)) {
                                    showToast("没有找到对应商家和产品", 2000);
                                }
                                // An empty list rather than null keeps onItemClick's guard working
                                // and clears the items shown before.
                                stores = new ArrayList<>();
                                storeAdapter = new StoreAdapter2(SearchActivity.this, stores);
                                storeList.setAdapter(storeAdapter);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }
}
