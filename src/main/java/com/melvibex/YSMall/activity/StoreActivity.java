/*
 * Shows one store's page for the partner_id passed in the intent: a store tab with banner,
 * details, phone and map links, and a product tab whose list feeds a cart bar and a pop-up cart
 * panel. onCreate prepares the cart for that partner, binds the views, then requests the store
 * info once. onResume requests the product list again each time and redraws the bar from the
 * static CartStore totals. Product rows report adds and removes back through the
 * CartActionListener methods, which update CartStore and the bar. For stores of type selfStore the
 * cart is synced in onPause, and for every store it is saved in onStop.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.ShoppingCartAdapter2;
import com.melvibex.YSMall.adapter.StoreProductAdapter;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.util.SelfCartStore;
import com.melvibex.YSMall.util.CartStore;
import com.melvibex.YSMall.util.StatusBarHelper;
import com.melvibex.YSMall.bean.ShoppingCart;
import com.melvibex.YSMall.bean.StoreInfo;
import com.melvibex.YSMall.bean.StoreProduct;
import com.melvibex.YSMall.listener.CartActionListener;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.CommonDialog;
import com.melvibex.frame.banner.Banner;
import com.melvibex.frame.banner.BannerPlaceholder;
import com.melvibex.frame.banner.listener.BannerImageLoader;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家详情页
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        , CartActionListener, BannerImageLoader {
    private TextView tvSendMinMoney, tvSendTime, tvPhoneNum, tvOfferInfo, tvStoreDetailAddress
            , tvDeliveryArea;
    private LinearLayout linearTabProduct, linearTabStore, linearStoreLocation, linearPhoneNum;
    private ImageView imgShare, imgBack, imgTabStore, imgTabProduct;
    private TextView tvTabStore, tvStoreName, tvTypeLabel, tvSort, tvDistance, tvTabProduct;
    private ScrollView scroStoreInfo;
    private RelativeLayout relayProductList, relayShoppingCart;
    private ListView lvProductList;
    private StoreProductAdapter productAdapter;

    private Banner banner;
    private ArrayList<String> bannerImages = new ArrayList<>();
    //购物车相关
    private View viewShoppingCart, viewNoProduct, viewAddProduct;
    private TextView tvCancel, tvClear, tvSubmitOrder;
    private TextView tvTotalMoney, tvStoreProductCount;
    private ListView lvShoppingProductList;
    private ShoppingCartAdapter2 cartAdapter;
    /**
     * Parsed product list, null until the first non-empty product response; it is replaced only
     * together with productsJson, so a list position indexes the same product in both.
     */
    private ArrayList<StoreProduct> products;
    /**
     * Starts as an empty array, but loadStoreInfo overwrites it with optJSONArray, which returns
     * null when the response has no sale_info key.
     */
    JSONArray saleInfo = new JSONArray();
    private CheckBox chkCollection;
    /**
     * Stays null until loadStoreInfo parses a response; the phone and location handlers check for
     * that before reading it.
     */
    private StoreInfo storeInfo;
    private String partnerId;
    /**
     * Read from preferences as strings and sent unchanged with the store-info request.
     */
    private String lat, lng;

    /**
     * Intent extra; the value selfStore picks the SelfCartStore path in initCart and the sync in
     * onPause, and the value is forwarded to product detail.
     */
    private String storeType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // partnerId must be read first, because initCart, initViews (through the cart adapter) and
        // every request pass it on.
        partnerId = getIntent().getStringExtra("partner_id");
        lat = PrefsHelper.getInstance(this).getString("loation_lat");
        lng = PrefsHelper.getInstance(this).getString("location_lng");
        // The cart is prepared before the views, so it exists by the time the cart adapter is
        // built and onResume first reads the CartStore totals.
        initCart();
        initViews();
        // Store info is requested only here, once per creation, while products are requested on
        // every resume.
        loadStoreInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 加载商品列表
        loadProducts();
        refreshCartSummary();
    }

    /**
     * 初始化购物车（根据类型决定数据来源）
     */
    private void initCart() {
        storeType = getIntent().getStringExtra("storeType");
        // The constant comes first, so a missing storeType extra (null) takes the ordinary-store
        // branch instead of throwing.
        if ("selfStore".equals(storeType)) {
            // 自营店
            SelfCartStore.fillCheckout(partnerId);
        } else {
            // 普通店
            CartStore.clearAll(this, partnerId);
            // clearAll runs before loadStore for the same partner; the order matters, since the
            // load follows the clear.
            CartStore.loadStore(this, partnerId);
        }
    }

    private void initViews() {
        banner = (Banner) findViewById(R.id.banner);
        imgShare = (ImageView) findViewById(R.id.img_share);
        imgBack = (ImageView) findViewById(R.id.img_back);
        chkCollection = (CheckBox) findViewById(R.id.chk_collection);
        lvProductList = (ListView) findViewById(R.id.lv_product_list);
        //列表脚部
        View footerView = LayoutInflater.from(this).inflate(R.layout.lv_footer, null);
        // The footer is added before any adapter is set, which older ListView versions require;
        // the adapter comes later from loadProducts. A tap on the footer reaches onItemClick with
        // a position equal to products.size().
        lvProductList.addFooterView(footerView);
        relayShoppingCart = (RelativeLayout) findViewById(R.id.relay_shopping_cart);
        linearTabStore = (LinearLayout) findViewById(R.id.linear_tab_store);
        scroStoreInfo = (ScrollView) findViewById(R.id.scro_store_info);
        tvTabStore = (TextView) findViewById(R.id.tv_tab_store);
        imgTabStore = (ImageView) findViewById(R.id.img_tab_store);
        tvStoreName = (TextView) findViewById(R.id.tv_store_name);
        tvTypeLabel = (TextView) findViewById(R.id.tv_type_label);
        tvSort = (TextView) findViewById(R.id.tv_sort);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvSendMinMoney = (TextView) findViewById(R.id.tv_send_min_money);
        tvSendTime = (TextView) findViewById(R.id.tv_send_time);
        tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
        tvDeliveryArea = (TextView) findViewById(R.id.tv_delivery_area);
        tvOfferInfo = (TextView) findViewById(R.id.tv_offer_info);
        tvStoreDetailAddress = (TextView) findViewById(R.id.tv_store_detail_address);
        linearStoreLocation = (LinearLayout) findViewById(R.id.linear_store_location);
        linearPhoneNum = (LinearLayout) findViewById(R.id.linear_phone_num);
        linearTabProduct = (LinearLayout) findViewById(R.id.linear_tab_product);
        relayProductList = (RelativeLayout) findViewById(R.id.relay_product_list);
        tvTabProduct = (TextView) findViewById(R.id.tv_tab_product);
        imgTabProduct = (ImageView) findViewById(R.id.img_tab_product);
        imgShare.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        linearTabStore.setOnClickListener(this);
        linearTabProduct.setOnClickListener(this);
        relayShoppingCart.setOnClickListener(this);
        //购物车相关
        viewShoppingCart = findViewById(R.id.view_shopping_cart);
        lvShoppingProductList = (ListView) findViewById(R.id.lv_shopping_product_list);
        // The cart adapter is bound once to partnerId and afterwards only redrawn with
        // notifyDataSetChanged, never replaced.
        cartAdapter = new ShoppingCartAdapter2(this, partnerId);
        lvShoppingProductList.setAdapter(cartAdapter);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvClear = (TextView) findViewById(R.id.tv_clear);
        viewAddProduct = findViewById(R.id.view_add_product);
        viewNoProduct = findViewById(R.id.view_no_product);
        tvSubmitOrder = (TextView) findViewById(R.id.tv_submit_order);
        tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
        tvStoreProductCount = (TextView) findViewById(R.id.tv_store_product_count);
        tvCancel.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        tvSubmitOrder.setOnClickListener(this);
        linearStoreLocation.setOnClickListener(this);
        linearPhoneNum.setOnClickListener(this);
    }

    /**
     * 绑定收藏监听
     */
    private void bindCollectListener() {
        // setChecked fires this listener, so it is attached only after loadStoreInfo has set the
        // server's state.
        chkCollection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the user is not logged in the box is forced back to unchecked. A
                // true-to-false change re-enters this listener with false, the login check fails
                // again, and setChecked(false) on a box that is already unchecked fires nothing,
                // so the loop stops.
                if (!checkLogin()) {
                    chkCollection.setChecked(false);
                    return;
                }
                if (isChecked) {
                    collectStore();
                } else {
                    uncollectStore();
                }
            }
        });
    }

    /**
     * 刷新购物车汇总信息
     */
    private void refreshCartSummary() {
        // Reads the static CartStore totals; for example totalCount 3 and totalMoney 25.5 show "3"
        // and "￥25.50", while a count of 0 shows the empty bar.
        if (CartStore.totalCount > 0) {
            viewNoProduct.setVisibility(View.GONE);
            viewAddProduct.setVisibility(View.VISIBLE);
            tvStoreProductCount.setText(CartStore.totalCount + "");
            tvTotalMoney.setText("￥" + String.format("%.2f", CartStore.totalMoney));
        } else {
            viewNoProduct.setVisibility(View.VISIBLE);
            viewAddProduct.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initStatusBar() {
        StatusBarHelper.setStatusBar(this, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                closeWithAnim();
                break;
            case R.id.linear_phone_num:
                callStore();
                break;
            case R.id.linear_store_location:
                // Coordinates are passed as strings. StoreLocationActivity parses them and shows
                // no marker if either one is empty. Before the store info has loaded, there are none.
                if (storeInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("lat", storeInfo.getPartner_lat());
                    bundle.putString("lng", storeInfo.getPartner_lng());
                    pushActivityWithBundle(StoreLocationActivity.class, bundle);
                }
                break;
            case R.id.linear_tab_product:
                // The two tabs swap views. The inactive tab's underline is set to INVISIBLE rather
                // than GONE, so it keeps its space and the tab row does not shift.
                scroStoreInfo.setVisibility(View.GONE);
                tvTabStore.setTextColor(getResources().getColor(R.color.color_tips));
                imgTabStore.setVisibility(View.INVISIBLE);
                relayProductList.setVisibility(View.VISIBLE);
                tvTabProduct.setTextColor(getResources().getColor(R.color.color_font));
                imgTabProduct.setVisibility(View.VISIBLE);
                break;
            case R.id.linear_tab_store:
                scroStoreInfo.setVisibility(View.VISIBLE);
                tvTabStore.setTextColor(getResources().getColor(R.color.color_font));
                imgTabStore.setVisibility(View.VISIBLE);
                relayProductList.setVisibility(View.GONE);
                tvTabProduct.setTextColor(getResources().getColor(R.color.color_tips));
                imgTabProduct.setVisibility(View.INVISIBLE);
                break;
            case R.id.relay_shopping_cart:
                toggleCartView();
                break;
            case R.id.tv_cancel:
                // INVISIBLE still counts as not visible in toggleCartView, so the next tap on the
                // cart bar opens the panel again. The product rows are redrawn in case the cart
                // changed while the panel was open.
                viewShoppingCart.setVisibility(View.INVISIBLE);
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_clear:
                // First the self cart checkout is committed, then CartStore clears and removes
                // this partner. toggleCartView then hides the open panel and rebuilds the product
                // adapter. The bar is set to empty directly rather than from totalCount.
                SelfCartStore.commitCheckout(this, partnerId);
                CartStore.clearAll(this, partnerId);
                CartStore.removeStore(this, partnerId);
                toggleCartView();
                viewAddProduct.setVisibility(View.GONE);
                viewNoProduct.setVisibility(View.VISIBLE);
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_submit_order:
                // 提交订单
                if (checkLogin() && checkAuth()) {
                    submitOrder();
                }
                break;
        }
    }

    /**
     * 联系商家
     */
    public void callStore() {
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is involved. Before the store info has loaded, there is no
        // number.
        if (storeInfo == null) {
            return;
        }
        // The dialog shows the store's number with cancel and dial buttons. Only ok() opens the
        // dialer, and cancel() does nothing.
        new CommonDialog(this, storeInfo.getPartner_phone(), "取消", "拨打", new CommonDialog.OnButtonListener() {
            @Override
            public void ok() {
                // The number is read again when the button is pressed; for example a phone of
                // 12345 gives the URI tel:12345.
                Uri uri = Uri.parse("tel:" + storeInfo.getPartner_phone());
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivityWithAnim(intent);
            }

            @Override
            public void cancel() {
            }
        }).show();
    }

    /**
     * 切换购物车视图
     */
    private void toggleCartView() {
        // Only VISIBLE is treated as open, so INVISIBLE and GONE both make the panel open.
        if (viewShoppingCart.getVisibility() == View.VISIBLE) {
            viewShoppingCart.setVisibility(View.INVISIBLE);
        } else {
            viewShoppingCart.setVisibility(View.VISIBLE);
        }
        // On every open and close, the cart list is redrawn and the product list gets a new
        // adapter over the current products, with this activity as its cart listener.
        cartAdapter.notifyDataSetChanged();
        productAdapter = new StoreProductAdapter(this, products, this);
        lvProductList.setAdapter(productAdapter);
    }

    /**
     * 收藏店铺
     */
    private void collectStore() {
        // With an empty or null partnerId nothing is sent, and the checkbox keeps its new state.
        if (!TextUtils.isEmpty(partnerId)) {
            RequestParams params = new RequestParams("Partner@collect");
            params.with("partner_id", partnerId);
            // Every request on this page posts to the same endpoint and is tagged with this
            // activity; the action name inside RequestParams selects the operation.
            PostRequest<String> postRequest = OkGo.<String>post("https://api.shop.example/app.api").tag(this);
            postRequest.upString(params.build(context)).execute(new JsonCallback<String>(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject object = parseResponse(response);
                    // The toast shows only when parseResponse yields an object.
                    if (object != null) {
                        showToast("收藏成功", 2000);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    // Errors get only JsonCallback's own handling, and the checkbox is left as the
                    // user set it.
                    super.onError(response);
                }
            });
        }
    }

    /***
     * 取消收藏市场
     */
    private void uncollectStore() {
        // This mirrors collectStore with the uncollect action, and the same empty-partnerId rule
        // applies.
        if (!TextUtils.isEmpty(partnerId)) {
            RequestParams params = new RequestParams("Partner@uncollect");
            params.with("partner_id", partnerId);
            PostRequest<String> postRequest = OkGo.<String>post("https://api.shop.example/app.api").tag(this);
            postRequest.upString(params.build(context)).execute(new JsonCallback<String>(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject object = parseResponse(response);
                    if (object != null) {
                        showToast("取消收藏", 2000);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        }
    }

    private void loadProducts() {
        // Runs on every onResume, so returning from another screen reloads the list from the
        // server.
        if (!TextUtils.isEmpty(partnerId)) {
            RequestParams params = new RequestParams("Partner@partnerGoods");
            params.with("partner_id", partnerId);
            PostRequest<String> postRequest = OkGo.<String>post("https://api.shop.example/app.api").tag(this);
            postRequest.upString(params.build(context)).execute(new JsonCallback<String>(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject object = parseResponse(response);
                    if (object != null) {
                        JSONArray data = object.optJSONArray("data");
                        // A missing or empty "data" array leaves the previous products, their
                        // array and the adapter in place.
                        if (data != null && data.length() > 0) {
                            // The raw array is kept for passing on to product detail, and the
                            // parsed copy drives the list. Both are replaced in one step, so their
                            // positions line up.
                            productsJson = data;
                            products = (ArrayList<StoreProduct>) JsonUtils.fromJsonArray(productsJson, StoreProduct.class);
                            productAdapter = new StoreProductAdapter(StoreActivity.this, products, StoreActivity.this);
                            lvProductList.setAdapter(productAdapter);
                            // The item listener is attached only once a list exists. Before that,
                            // the list holds only the footer.
                            lvProductList.setOnItemClickListener(StoreActivity.this);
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

    private void loadStoreInfo() {
        if (!TextUtils.isEmpty(partnerId)) {
            RequestParams params = new RequestParams("Partner@partnerInfo");
            params.with("partner_id", partnerId);
            // The stored coordinates go with the request, and the response's dist value is shown
            // as it comes.
            params.with("lat", lat);
            params.with("lng", lng);
            PostRequest<String> postRequest = OkGo.<String>post("https://api.shop.example/app.api").tag(this);
            postRequest.upString(params.build(context)).execute(new JsonCallback<String>(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject object = parseResponse(response);
                    if (object != null) {
                        saleInfo = object.optJSONArray("sale_info");
                        // StoreInfo is parsed from the whole response object, not from a nested
                        // key.
                        storeInfo = JsonUtils.fromJson(object.toString(), StoreInfo.class);
                        if (storeInfo != null) {
                            tvStoreName.setText(storeInfo.getPartner_name());
                            tvTypeLabel.setText(storeInfo.getType_label());
                            tvSort.setText(storeInfo.getPartner_cates());
                            tvDistance.setText(storeInfo.getDist());
                            tvSendMinMoney.setText("起送金额：" + storeInfo.getSend_out_money() + "元");
                            tvSendTime.setText("配送时间: " + storeInfo.getBegin_distribut_time() + " - " + storeInfo.getEnd_distribut_time());
                            tvPhoneNum.setText(storeInfo.getPartner_phone());
                            tvStoreDetailAddress.setText(storeInfo.getPartner_detail_address());
                            tvDeliveryArea.setText("配送范围：" + storeInfo.getDistribut_distance());
                            tvOfferInfo.setText(storeInfo.getSale_str());
                            // The checked state is set before bindCollectListener, so showing the
                            // server's state does not send a collect or uncollect request.
                            if (storeInfo.isIs_collect()) {
                                chkCollection.setChecked(true);
                            } else {
                                chkCollection.setChecked(false);
                            }
                            bindCollectListener();
                            // The banner uses the imgs array from this same response, and only
                            // when StoreInfo parsed successfully.
                            loadBanner(object);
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

    /**
     * The raw product array from the latest non-empty response, serialized whole into every
     * product-detail launch.
     */
    JSONArray productsJson;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This bounds check also drops taps on the footer row; with 3 products the footer is
        // position 3, and 3 < 3 fails.
        if (products != null && products.size() > 0 && position < products.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("partner_id", partnerId);
            bundle.putString("g_id", products.get(position).getG_id());
            bundle.putString("product_logo", products.get(position).getG_imgs());
            bundle.putString("product_is_activity", products.get(position).getIs_join_activity());
            bundle.putInt("limit_num", products.get(position).getG_order_num());//限制数量
            bundle.putString("product_cate", products.get(position).getGc_top_id());//产品类型
            // productsJson is non-null here, because it is assigned together with products in
            // loadProducts.
            bundle.putString("jsonArray_product_list", productsJson.toString());
            bundle.putString("storeType", storeType);
            pushActivityWithBundle(ProductDetailActivity.class, bundle);
        }
    }

    @Override
    public void onAddToCart(String storeId, ShoppingCart cart) {
        // After CartStore records the item, the bar is redrawn from its static totals and shown
        // without checking totalCount.
        CartStore.addProduct(cart);
        viewNoProduct.setVisibility(View.GONE);
        viewAddProduct.setVisibility(View.VISIBLE);
        tvStoreProductCount.setText(CartStore.totalCount + "");
        String totalText = String.format("%.2f", CartStore.totalMoney);
        tvTotalMoney.setText("￥" + totalText);
    }

    @Override
    public void onRemoveFromCart(String storeId, ShoppingCart cart) {
        // The empty bar is shown when the count drops to 0 or below. The cart panel's list is
        // redrawn afterwards so it matches CartStore.
        CartStore.removeProduct(cart);
        tvStoreProductCount.setText(CartStore.totalCount + "");
        String totalText = String.format("%.2f", CartStore.totalMoney);
        tvTotalMoney.setText("￥" + totalText);
        if (CartStore.totalCount <= 0) {
            viewNoProduct.setVisibility(View.VISIBLE);
            viewAddProduct.setVisibility(View.GONE);
        }
        cartAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCartChanged() {
        // The bar follows the cart: empty once nothing is left in it.
        viewNoProduct.setVisibility(CartStore.totalCount > 0 ? View.GONE : View.VISIBLE);
        viewAddProduct.setVisibility(CartStore.totalCount > 0 ? View.VISIBLE : View.GONE);
        // The count and total are written even when the empty bar is shown, so the hidden fields
        // never hold stale numbers.
        tvStoreProductCount.setText(CartStore.totalCount + "");
        String totalText = String.format("%.2f", CartStore.totalMoney);
        tvTotalMoney.setText("￥" + totalText);
    }

    /**
     * 轮播
     *
     * @param storeObject
     */
    private void loadBanner(JSONObject storeObject) {
        // Each entry of imgs is read with optString and appended to bannerImages. A missing or
        // empty imgs array leaves the banner unstarted.
        JSONArray storeArray = storeObject.optJSONArray("imgs");
        if (storeArray != null && storeArray.length() > 0) {
            for (int i = 0; i < storeArray.length(); i++) {
                String path = storeArray.optString(i);
                bannerImages.add(path);
            }
            if (bannerImages != null && bannerImages.size() > 0) {
                // A placeholder image is set for the banner, and this activity serves as its image
                // loader through BannerImageLoader.
                banner.setImages(bannerImages)
                        .setPlaceholder(new BannerPlaceholder(R.mipmap.store_banner_default))
                        .setImageLoader(this)
                        .start();
            }
        }
    }

    /**
     * Banner taps do nothing.
     */
    @Override
    public void onBannerClick(int position) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 如果是自营商品，同步回自营购物车
        if ("selfStore".equals(storeType)) {
            // Android calls onPause before onStop, so a selfStore cart is synced before saveStore
            // runs.
            CartStore.syncToSelfCart(partnerId);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 保存购物车
        CartStore.saveStore(this, partnerId);
    }

    /**
     * 提交订单：先检查用户是否已有地址
     */
    private void submitOrder() {
        // The request carries only the action name; the answer decides between asking for an
        // address and opening order submission.
        RequestParams params = new RequestParams("User@userAddresses");
        PostRequest<String> postRequest = OkGo.<String>post("https://api.shop.example/app.api").tag(this);
        postRequest.upString(params.build(this)).execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject object = parseResponse(response);
                if (object != null) {
                    JSONArray array = object.optJSONArray("addresses");
                    // A missing addresses key and an empty array are treated alike, as no address.
                    if (array == null || array.length() == 0) {
                        // 没有地址，弹出提示让用户添加
                        new CommonDialog(StoreActivity.this, "请先添加收货地址", "取消", "去添加", new CommonDialog.OnButtonListener() {
                            @Override
                            public void ok() {
                                pushActivity(AddressActivity.class);
                            }

                            @Override
                            public void cancel() {
                            }
                        }).show();
                    } else {
                        // 有地址，进入提交订单页
                        Bundle bundle = new Bundle();
                        bundle.putString("partner_id", partnerId);
                        // storeInfo is passed as a Serializable, and it is null if the store info
                        // has not loaded yet.
                        bundle.putSerializable("storeInfo", storeInfo);
                        pushActivityWithBundle(SubmitOrderActivity.class, bundle);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On error, any loading dialog is dismissed after JsonCallback's own handling.
                dismissLoadingDialog();
            }
        });
    }

}
