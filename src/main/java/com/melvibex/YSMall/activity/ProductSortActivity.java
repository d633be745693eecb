/*
 * Shows a paged list of self-store products in one of three modes chosen from the intent: a single
 * category, category tabs loaded from the server, or a keyword search. onCreate binds views, then
 * sets up pull-to-refresh, then picks the mode. Every product fetch goes through loadProducts.
 * That method shares three fields with the tab, refresh and search handlers: sortId (current
 * category), page (next page token) and products (the list the adapter shows). Cart callbacks from
 * the adapter update SelfCartStore and the cart badge.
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
import com.melvibex.YSMall.adapter.SelfStoreProductAdapter;
import com.melvibex.YSMall.bean.ProductCate;
import com.melvibex.YSMall.bean.ShoppingCart;
import com.melvibex.YSMall.bean.StoreProduct;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.listener.CartActionListener;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.util.SelfCartStore;
import com.melvibex.YSMall.widget.ClearEditText;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.melvibex.refresh.view.RefreshFooter;
import com.melvibex.refresh.view.RefreshHeader;
import com.melvibex.refresh.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Item clicks open the product detail. View clicks handle back, cart and cancel. The adapter calls
 * back into the cart methods below.
 */
public class ProductSortActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CartActionListener {

    LinearLayout sortLayout;

    ListView shopListView;

    /**
     * Tab views in the order they were added, so a tab click can reset every tab to unselected
     * before highlighting one.
     */
    ArrayList<View> cateViews = new ArrayList<>();

    private ImageView backImage;

    private ImageView cartImage;

    private TextView titleText;

    private ClearEditText searchEdit;

    private TextView goodsTotalText;

    private boolean isSearch;

    private RelativeLayout titleBar;

    private RelativeLayout searchBar;

    private TextView cancelText;

    private SpringView springView;

    /**
     * Current category id that onRefresh and onLoadMore reload. Empty means no category is chosen.
     */
    private String sortId = "";

    SelfStoreProductAdapter adapter;

    private String latitude;

    private String longitude;

    private String cityKey;

    private TextView footerText;

    /**
     * The adapter is built on this list when page 1 succeeds. A page-1 reset swaps in a new list,
     * so the adapter is rebuilt rather than notified.
     */
    ArrayList<StoreProduct> products = new ArrayList<>();

    /**
     * Next page token as a string. "1" triggers a reset of the list. Empty means the server
     * reported no next page, and loadProducts then only shows a toast.
     */
    String page = "1";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_sort);
        // Views must be bound before initSpringView and initData, because initData toggles the
        // bars and loadProducts touches footerText and springView.
        initViews();
        initSpringView();
        initData();
    }

    private void initData() {
        // Null when the extra is absent; TextUtils.isEmpty treats that the same as empty.
        sortId = getIntent().getStringExtra("sort_id");

        shopListView = (ListView) findViewById(R.id.lv_shop_list);
        // Location and city are sent with every product request. They may be null if the
        // preferences were never written.
        latitude = PrefsHelper.getInstance(this).getString("loation_lat");
        longitude = PrefsHelper.getInstance(this).getString("location_lng");
        cityKey = PrefsHelper.getInstance(this).getString("city_key");

        isSearch = getIntent().getBooleanExtra("is_search", false);
        // Search mode shows only the search bar and loads nothing until the user submits. A given
        // category loads at once with the "name" extra as title. With neither, the category tabs
        // are fetched first.
        if (isSearch) {
            searchBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
            sortLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(sortId)) {
                sortLayout.setVisibility(View.GONE);
                loadProducts(sortId);
                titleText.setText(getIntent().getStringExtra("name"));
            } else {
                sortLayout.setVisibility(View.VISIBLE);
                loadCategories();
            }
        }
    }

    /**
     * 产品分类显示
     * */
    private void loadCategories() {

        RequestParams params = new RequestParams("Goods@cates");
        OkGo.<String>post("https://api.mall.example/api")
                .tag(this)
                .upString(params.build(this))
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jo = parseResponse(response);

                        if (jo != null) {
                            ArrayList<ProductCate> cateList = (ArrayList<ProductCate>) JsonUtils.fromJsonArray(jo.optJSONArray("cate_list"), ProductCate.class);

                            // A missing or empty category list leaves the tabs empty and loads no
                            // products.
                            if (cateList != null && cateList.size() > 0) {
                                showCategories(cateList);

                                // The first category becomes sortId, so a pull-to-refresh reloads
                                // the same category the first tab highlights.
                                String firstCateId = cateList.get(0).getGc_id();
                                sortId = firstCateId;
                                loadProducts(firstCateId);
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
     * Builds one tab per category, with its id stored as the view tag for the click listener.
     * Height 90 and left margin 81 are raw pixels. The cast assumes the item layout's root is a
     * TextView.
     */
    private void showCategories(ArrayList<ProductCate> cateList) {

        int size = cateList.size();

        for (int i = 0; i < size; i++) {
            ProductCate cate = cateList.get(i);
            String cateName = cate.getGc_name();
            String cateId = cate.getGc_id();
            View cateView = LayoutInflater.from(this).inflate(R.layout.item_product_sort, null);
            cateView.setTag(cateId);
            cateView.setOnClickListener(new CategoryClickListener());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    90);
            layoutParams.leftMargin = 81;
            cateView.setLayoutParams(layoutParams);
            cateViews.add(cateView);
            ((TextView)cateView).setText(cateName);

            if (i == 0) {
                cateView.setBackground(getResources().getDrawable(R.drawable.product_sort_select_bg));
                ((TextView)cateView).setTextColor(getResources().getColor(R.color.white));
            }
            sortLayout.addView(cateView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 更新购物车显示状态
        refreshCartCount();
        // Refreshes the badge and rows on return, so cart changes made on other screens show up
        // here.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Resets every tab's look, highlights the clicked one, then reloads. startRefresh goes through
     * onRefresh, which resets page to "1". The direct fallback keeps the current page.
     */
    class CategoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Appending "" turns the tag into a string; a null tag would become "null".
            sortId = v.getTag() + "";
            for (int i = 0; i < cateViews.size(); i++) {
                cateViews.get(i).setBackground(getResources().getDrawable(R.mipmap.product_sort_un_select_bg));
                ((TextView) cateViews.get(i)).setTextColor(getResources().getColor(R.color.color_font));
            }
            v.setBackground(getResources().getDrawable(R.drawable.product_sort_select_bg));
            ((TextView)v).setTextColor(getResources().getColor(R.color.white));
            if (springView != null) {
                springView.startRefresh();
            } else {
                loadProducts(sortId);
            }
        }
    }

    private void initViews() {

        sortLayout = (LinearLayout) findViewById(R.id.linear_sort);
        backImage = (ImageView) findViewById(R.id.img_back);
        cartImage = (ImageView) findViewById(R.id.img_self_cart);
        titleText = (TextView) findViewById(R.id.tv_title);
        searchEdit = (ClearEditText) findViewById(R.id.et_search);
        goodsTotalText = (TextView) findViewById(R.id.tv_goods_total);
        titleBar = (RelativeLayout) findViewById(R.id.relay_title_bar);
        searchBar = (RelativeLayout) findViewById(R.id.relay_search);
        cancelText = (TextView) findViewById(R.id.tv_cancel);


        cartImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏输入法
                    ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // A non-empty keyword restarts at page 1 with an empty category id.
                    // loadProducts only fetches with an empty id while isSearch is true.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        page = "1";
                        loadProducts("");
                    } else {
                        showToast("请输入搜索内容", 2000);
                    }
                    // Returning true consumes the search action so the editor does not handle it
                    // again.
                    return true;
                }
                return false;
            }
        });

        shopListView = (ListView) findViewById(R.id.lv_shop_list);
        // The footer's text is shown once the last page has loaded.
        View footer = LayoutInflater.from(this).inflate(R.layout.lv_blank_footer, null);
        footerText = (TextView) footer.findViewById(R.id.tv_content);
        shopListView.addFooterView(footer);
        shopListView.setOnItemClickListener(this);
    }

    private void initSpringView() {

        springView = (SpringView) findViewById(R.id.pull_view);
        springView.setType(SpringView.Type.FOLLOW);
        // Refresh starts over from page "1". Load-more requests whatever token the previous
        // response stored in page.
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = "1";
                loadProducts(sortId);
            }

            @Override
            public void onLoadMore() {
                loadProducts(sortId);
            }
        });

        springView.setHeader(new RefreshHeader(this));
        springView.setFooter(new RefreshFooter(this));
    }

    /**
     * Fetches when in search mode or when a category id is given. Example: page "1" clears the
     * list and sends page=1, page_size=10. A response with next "2" stores "2", and the next
     * load-more sends "2". An empty next ends paging.
     */
    private void loadProducts(String cateId) {
        if (isSearch || !TextUtils.isEmpty(cateId)) {
            if (TextUtils.isEmpty(page)) {
                showToast("没有更多了", 2000);
                if (springView != null)
                    springView.finishRefresh();
            } else {
                // A page-1 request empties the shown rows and re-enables load-more. It also hides
                // the end text left over from an earlier run.
                if ("1".equals(page)) {
                    if (products != null && products.size() > 0)
                        products.clear();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    products = new ArrayList<>();
                    if (springView != null)
                        springView.setEnableFooter(true);
                    footerText.setVisibility(View.GONE);
                }
                RequestParams params = new RequestParams("Partner@selfPartners");
                // city_key is sent only when set; lat and lng are always sent, even when null.
                if (!TextUtils.isEmpty(cityKey))
                    params.with("city_key", cityKey);
                params.with("lat", latitude);
                params.with("lng", longitude);
                params.with("page", page);
                params.with("cat_id", cateId);
                // The keyword is read at request time, trimmed, and only in search mode.
                if (isSearch)
                    params.with("keyword", searchEdit.getText().toString().trim());
                params.with("page_size", "10");
                OkGo.<String>post("https://api.mall.example/api")
                        .tag(this)
                        .upString(params.build(context))
                        .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jo = parseResponse(response);
                        if (jo != null) {
                            JSONArray array = jo.optJSONArray("data");
                            // An empty data array appends nothing, but the adapter and page
                            // handling below still run.
                            if (array != null && array.length() > 0) {
                                ArrayList<StoreProduct> tmp = (ArrayList<StoreProduct>) JsonUtils.fromJsonArray(array, StoreProduct.class);
                                products.addAll(tmp);
                            }

                            // page still holds the requested page here. Page 1 builds a fresh
                            // adapter on the new list; later pages just notify.
                            if ("1".equals(page)) {
                                // 首次加载
                                adapter = new SelfStoreProductAdapter(ProductSortActivity.this, products, ProductSortActivity.this);
                                shopListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            // 分页显示
                            JSONObject pageObj = jo.optJSONObject("page");
                            // The server's next token replaces page. An empty value marks the last
                            // page.
                            page = pageObj.optString("next");
                        }
                        if (springView != null) {
                            springView.finishRefresh();
                            // Only when some products exist and no next page remains do the end
                            // text appear and load-more turn off. With zero results the footer
                            // text stays hidden.
                            if (products != null && products.size() > 0 && TextUtils.isEmpty(page)) {
                                footerText.setVisibility(View.VISIBLE);
                                springView.setEnableFooter(false);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Only the indicator is stopped. page is unchanged, so a retry requests
                        // the same page again.
                        super.onError(response);
                        if (springView != null) {
                            springView.finishRefresh();
                        }
                    }
                });
            }
        } else if (springView != null) {
            // Nothing to load without a category: the pull indicator is stopped.
            springView.finishRefresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row's position equals products.size(), so this bound skips taps on it.
        if (products != null && products.size() > 0 && position < products.size()) {
            // Passes the product's ids and details, plus the current location, to the detail
            // screen, marked as a self-store product.
            Bundle bundle = new Bundle();
            bundle.putString("partner_id", products.get(position).getPartner_id());
            bundle.putString("g_id", products.get(position).getG_id());
            bundle.putString("product_logo", products.get(position).getG_imgs());
            bundle.putString("product_is_activity", products.get(position).getIs_join_activity());
            bundle.putInt("limit_num", products.get(position).getG_order_num());
            bundle.putString("lat", latitude);
            bundle.putString("lng", longitude);
            bundle.putString("product_cate", products.get(position).getGc_top_id());
            bundle.putString("storeType", "selfStore");
            pushActivityWithBundle(ProductDetailActivity.class, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                closeWithAnim();
                break;
            case R.id.img_self_cart:
                pushActivity(SelfShoppingCartActivity.class);
                break;
            case R.id.tv_cancel:
                // In search mode cancel closes the screen; otherwise it swaps the search bar back
                // for the title bar.
                if (isSearch) {
                    closeWithAnim();
                } else {
                    searchBar.setVisibility(View.GONE);
                    titleBar.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onAddToCart(String partnerId, ShoppingCart cart) {
        // The shared cart store is updated before the badge is redrawn from its total.
        SelfCartStore.addCart(partnerId, cart);
        refreshCartCount();
    }

    @Override
    public void onRemoveFromCart(String partnerId, ShoppingCart cart) {
        SelfCartStore.removeCart(partnerId, cart);
        refreshCartCount();
    }

    @Override
    public void onCartChanged() {
        refreshCartCount();
    }

    /**
     * The badge is shown only when the count is above zero. INVISIBLE keeps its layout space. The
     * text is set either way.
     */
    private void refreshCartCount() {
        if (SelfCartStore.totalCount > 0) {
            goodsTotalText.setVisibility(View.VISIBLE);
        } else {
            goodsTotalText.setVisibility(View.INVISIBLE);
        }

        goodsTotalText.setText(SelfCartStore.totalCount + "");
    }
}
