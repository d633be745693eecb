/*
 * Shows one product loaded from the server, with a banner, price and SKU controls, plus a cart bar
 * and a pull-up cart list for the store named by partner_id. Cart contents and totals live in the
 * static CartStore, which is shared across pages. Each add, remove or clear here goes through
 * CartStore, after which the bar, count text or list are redrawn from its totals. Product data is
 * fetched again and the bar re-read on each onResume. onPause pushes the cart into the self-store
 * cart for self-run stores and onStop saves it, in that order. Ordering needs a login, auth and at
 * least one saved address.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.ShoppingCartAdapter2;
import com.melvibex.YSMall.bean.Options;
import com.melvibex.YSMall.bean.ShoppingCart;
import com.melvibex.YSMall.bean.SkuData;
import com.melvibex.YSMall.bean.SkuItem;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.listener.CartActionListener;
import com.melvibex.YSMall.util.CartStore;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.SelfCartStore;
import com.melvibex.YSMall.util.StatusBarHelper;
import com.melvibex.YSMall.widget.CommonDialog;
import com.melvibex.YSMall.widget.SpecDialog;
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

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener, CartActionListener, BannerImageLoader {

    private ImageView backButton, shareButton;

    private TextView categoryText, priceText, productDescText, productNameText, countText, minusText, addText, clearText, cancelText,
                    totalMoneyText, storeProductCountText, goStoreText, specTypeText;

    /**
     * Taken from intent extras in onCreate, except goodsName and price, which come from the
     * Goods@info reply, and storeType, which is read in initStoreType.
     */
    private String goodsId, partnerId, lat, lng, goodsName, productLogo, isActivity, price, storeType;

    /**
     * Image URLs for the banner, kept as a field and refilled on each load that returns images.
     */
    private ArrayList<String> bannerUrls = new ArrayList<>();

    private ListView productListView;

    private ShoppingCartAdapter2 cartAdapter;

    private RelativeLayout shoppingCartLayout, selectCountLayout;

    private View shoppingCartView;

    Banner banner;

    /**
     * SKU groups from sku_data. More than one group switches the page to the spec picker and makes
     * + and - act on the first option of the first group.
     */
    ArrayList<SkuData> skuDataList;

    ArrayList<SkuItem> skuItemList;

    /**
     * First entry of sku_item, used by + and - when there is at most one group. It keeps its
     * previous value if a later reply has no items.
     */
    private SkuItem defaultSku;

    public View noProductView, addProductView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        partnerId = getIntent().getStringExtra("partner_id");
        goodsId = getIntent().getStringExtra("g_id");
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        productLogo = getIntent().getStringExtra("product_logo");
        isActivity = getIntent().getStringExtra("product_is_activity");

        initStoreType();
        initViews();
    }

    private void initStoreType() {

        storeType = getIntent().getStringExtra("storeType");
        // Only a storeType of "selfStore" calls fillCheckout for this partner; any other or
        // missing value skips it.
        if ("selfStore".equals(storeType)) {
            SelfCartStore.fillCheckout(partnerId);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to the page, so the product reflects the latest
        // reply and the bar reflects cart changes made on other pages.
        loadProductInfo();
        refreshCartSummary();
    }

    private void initViews() {

        banner = (Banner) findViewById(R.id.banner);
        backButton = (ImageView) findViewById(R.id.img_back);
        shareButton = (ImageView) findViewById(R.id.img_share);
        submitOrderText = (TextView) findViewById(R.id.tv_submit_order);
        categoryText = (TextView) findViewById(R.id.tv_sort);
        priceText = (TextView) findViewById(R.id.tv_money);
        shoppingCartLayout = (RelativeLayout) findViewById(R.id.relay_shopping_cart);
        productDescText = (TextView) findViewById(R.id.tv_product_desc);
        productNameText = (TextView) findViewById(R.id.tv_product_name);
        countText = (TextView) findViewById(R.id.tv_count);
        addText = (TextView) findViewById(R.id.tv_add);
        minusText = (TextView) findViewById(R.id.tv_minus);
        goStoreText = (TextView) findViewById(R.id.tv_go_store);
        selectCountLayout = (RelativeLayout) findViewById(R.id.relay_select_count);
        specTypeText = (TextView) findViewById(R.id.tv_select_type);

        addText.setOnClickListener(this);
        minusText.setOnClickListener(this);
        submitOrderText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        specTypeText.setOnClickListener(this);
        goStoreText.setOnClickListener(this);
        shoppingCartLayout.setOnClickListener(this);

        shoppingCartView = findViewById(R.id.view_shopping_cart);
        productListView = (ListView) findViewById(R.id.lv_shopping_product_list);
        // The adapter is tied to this partner; it is redrawn through notifyDataSetChanged when the
        // panel is toggled or an item is removed.
        cartAdapter = new ShoppingCartAdapter2(this, partnerId);
        productListView.setAdapter(cartAdapter);

        cancelText = (TextView) findViewById(R.id.tv_cancel);
        clearText = (TextView) findViewById(R.id.tv_clear);
        cancelText.setOnClickListener(this);
        clearText.setOnClickListener(this);

        addProductView = findViewById(R.id.view_add_product);
        noProductView = findViewById(R.id.view_no_product);

        totalMoneyText = (TextView) findViewById(R.id.tv_total_money);
        storeProductCountText = (TextView) findViewById(R.id.tv_store_product_count);
    }

    private void refreshCartSummary() {

        // CartStore totals are static and shared across pages. A zero count shows the empty bar.
        if (CartStore.totalCount > 0) {
            noProductView.setVisibility(View.GONE);
            addProductView.setVisibility(View.VISIBLE);
            storeProductCountText.setText(CartStore.totalCount + "");
            totalMoneyText.setText("￥" + String.format("%.2f", CartStore.totalMoney));
        } else {
            noProductView.setVisibility(View.VISIBLE);
            addProductView.setVisibility(View.GONE);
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
        case R.id.relay_shopping_cart:
            toggleShoppingCart();
            break;

        case R.id.tv_add:

            // The count and minus controls become visible on the first press even if no SKU has
            // loaded yet.
            countText.setVisibility(View.VISIBLE);
            minusText.setVisibility(View.VISIBLE);
            // With several groups, the first option of the first group is added. With one group or
            // none, defaultSku is added, and nothing is added while it is still null. The storeId
            // argument is passed as an empty string.
            if (skuDataList != null && skuDataList.size() > 1) {
                Options options = skuDataList.get(0).getOptions().get(0);
                ShoppingCart shoppingCart = new ShoppingCart(goodsId, goodsName, productLogo, options.getSku_id(), options.getPs_name(),
                        isActivity, options.getPs_num(), options.getPs_price());
                onAddToCart("", shoppingCart);
            }
            else {
                if (defaultSku != null) {
                    ShoppingCart shoppingCart = new ShoppingCart(goodsId, goodsName, productLogo, defaultSku.getPs_id(),
                            defaultSku.getPs_name(), isActivity, defaultSku.getPs_num(), defaultSku.getPs_price());

                    onAddToCart("", shoppingCart);
                }
            }

            break;
        case R.id.tv_cancel:
            // INVISIBLE rather than GONE, matching toggleShoppingCart, which only tests for
            // VISIBLE.
            shoppingCartView.setVisibility(View.INVISIBLE);
            break;

        case R.id.tv_clear:

            // Commits the self-store checkout, clears this partner's items and removes its saved
            // store. The bar and count text are then reset to the empty state.
            SelfCartStore.commitCheckout(this, partnerId);
            CartStore.clearAll(this, partnerId);
            CartStore.removeStore(this, partnerId);

            // toggleShoppingCart flips visibility, so pressing clear with the panel open closes it
            // and redraws the list.
            toggleShoppingCart();
            addProductView.setVisibility(View.GONE);
            noProductView.setVisibility(View.VISIBLE);
            refreshCountText();

            break;

        case R.id.tv_go_store:

            Bundle bundle = new Bundle();
            bundle.putString("partner_id", partnerId);
            bundle.putString("lat", lat);
            bundle.putString("lng", lng);
            bundle.putString("storeType", storeType);
            // Passes partner, location and storeType on unchanged; this page stays open beneath
            // StoreActivity.
            pushActivityWithBundle(StoreActivity.class, bundle);

            break;

        case R.id.tv_minus:

            // Mirrors tv_add by choosing the same SKU, so - removes from whichever SKU + would add
            // to.
            if (skuDataList != null && skuDataList.size() > 1) {
                Options options = skuDataList.get(0).getOptions().get(0);
                ShoppingCart shoppingCart = new ShoppingCart(goodsId, goodsName, productLogo, options.getSku_id(), options.getPs_name(),
                        isActivity, options.getPs_num(), options.getPs_price());
                onRemoveFromCart("", shoppingCart);

            }
            else {
                if (defaultSku != null) {
                    ShoppingCart shoppingCart = new ShoppingCart(goodsId, goodsName, productLogo, defaultSku.getPs_id(),
                            defaultSku.getPs_name(), isActivity, defaultSku.getPs_num(), defaultSku.getPs_price());

                    onRemoveFromCart("", shoppingCart);
                }
            }

            break;

        case R.id.tv_select_type: // 选择产品规格

            // The picker opens only after sku_data has loaded with at least one group; its
            // addSuccess callback redraws the cart bar.
            if (skuDataList != null && skuDataList.size() > 0) {

                SpecDialog dialog = new SpecDialog(this, goodsId, goodsName, price, productLogo, isActivity, skuDataList, skuItemList,
                                new SpecDialog.AddListener() {

                                    @Override
                                    public void addSuccess() {
                                        onCartChanged();
                                    }
                                });
                dialog.show();
            }
            break;

        case R.id.tv_submit_order: // 商品下单

            // checkAuth runs only when checkLogin returns true, and the address lookup runs only
            // when both do.
            if (checkLogin() && checkAuth()) {
                checkAddressAndSubmit();
            }

            break;
        }
    }

    private void toggleShoppingCart(){
        // Any state other than VISIBLE, including GONE, counts as closed and is opened.
        if (shoppingCartView.getVisibility() == View.VISIBLE) {
            shoppingCartView.setVisibility(View.INVISIBLE);
        }
        else {
            shoppingCartView.setVisibility(View.VISIBLE);
        }
        cartAdapter.notifyDataSetChanged();
    }

    private void refreshCountText(){
        // Shows the in-cart count of the SKU that + and - act on: the first option of the first
        // group when several groups exist, otherwise defaultSku, and 0 when neither is loaded.
        int count = 0;
        if (skuDataList != null && skuDataList.size() > 1) {
            count = CartStore.getTypeCount(this, skuDataList.get(0).getOptions().get(0).getSku_id());
        }
        else {
            if (defaultSku != null) {
                count = CartStore.getTypeCount(this, defaultSku.getPs_id());
            }
        }
        countText.setText(count + "");
    }

    @Override
    public void onAddToCart(String storeId, ShoppingCart product) {

        CartStore.addProduct(product);
        noProductView.setVisibility(View.GONE);
        addProductView.setVisibility(View.VISIBLE);
        // The bar switches to its filled state without checking totalCount. Totals use two
        // decimals, e.g. a totalMoney of 12.5 shows as ￥12.50.
        storeProductCountText.setText(CartStore.totalCount + "");

        String price = String.format("%.2f", CartStore.totalMoney);
        totalMoneyText.setText("￥" + price);
        refreshCountText();
    }

    @Override
    public void onRemoveFromCart(String storeId, ShoppingCart product) {

        CartStore.removeProduct(product);

        storeProductCountText.setText(CartStore.totalCount + "");
        String price = String.format("%.2f", CartStore.totalMoney);
        totalMoneyText.setText("￥" + price);

        // When totalCount falls to zero or below, the bar switches to its empty state; onAddToCart
        // and onCartChanged never make this switch.
        if (CartStore.totalCount <= 0) {
            noProductView.setVisibility(View.VISIBLE);
            addProductView.setVisibility(View.GONE);
        }
        refreshCountText();
        // Redraws the cart list so a removal made with the - control also shows in the open panel.
        cartAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCartChanged() {
        // Called from the spec dialog after an add; like onAddToCart, it shows the filled bar
        // without checking the count.
        noProductView.setVisibility(View.GONE);
        addProductView.setVisibility(View.VISIBLE);
        storeProductCountText.setText(CartStore.totalCount + "");
        String price = String.format("%.2f", CartStore.totalMoney);
        totalMoneyText.setText("￥" + price);
    }

    private void loadProductInfo() {

        // No request is made without a g_id, and the views keep their layout defaults.
        if (!TextUtils.isEmpty(goodsId)) {
            RequestParams params = new RequestParams("Goods@info");
            params.with("g_id", goodsId);
            PostRequest request = OkGo.<String> post("https://api.mall.example/ys.api").tag(this);
            request.upString(params.build(context)).execute(new JsonCallback<String>(this) {

                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject json = parseResponse(response);

                    if (json != null) {

                        // The payload sits under data; name, category and description are copied
                        // straight to the views.
                        JSONObject data = json.optJSONObject("data");
                        goodsName = data.optString("g_name");
                        productNameText.setText(goodsName);
                        categoryText.setText(data.optString("cate_name"));

                        price = data.optString("g_price");
                        // An empty g_price leaves the previous price text in place, but the price
                        // field is still overwritten, so the spec dialog receives the empty value.
                        if (!TextUtils.isEmpty(price)) {
                            priceText.setText(price);
                        }
                        productDescText.setText(data.optString("g_desc"));

                        loadBanner(data);

                        JSONArray skuDataObj = data.optJSONArray("sku_data");
                        // Both lists are replaced on each load, and defaultSku is then taken from
                        // the first sku_item. For example, sku_item [A, B] makes A the SKU that +
                        // and - use when there is one group.
                        skuDataList = (ArrayList<SkuData>) JsonUtils.fromJsonArray(skuDataObj, SkuData.class);
                        JSONArray skuItemObj = data.optJSONArray("sku_item");
                        skuItemList = (ArrayList<SkuItem>) JsonUtils.fromJsonArray(skuItemObj, SkuItem.class);
                        if (skuItemList != null && skuItemList.size() >= 1) {
                            defaultSku = skuItemList.get(0);
                        }

                        // Shows the spec picker for more than one group and the count stepper
                        // otherwise, including when sku_data is missing.
                        updateSpecView(skuDataList);

                    }

                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }

            });
        }

    }

    @Override
    public void onBannerClick(int type) {

    }

    private void updateSpecView(ArrayList<SkuData> skuDataList){
        if (skuDataList != null && skuDataList.size() > 1) { // 多个类型

            selectCountLayout.setVisibility(View.GONE);
            specTypeText.setVisibility(View.VISIBLE);
        }
        else { // 单个类型

            selectCountLayout.setVisibility(View.VISIBLE);
            specTypeText.setVisibility(View.GONE);
            countText.setVisibility(View.VISIBLE);
            minusText.setVisibility(View.VISIBLE);
        }
    }

    private void loadBanner(JSONObject data) {

        JSONArray imgs = data.optJSONArray("imgs");
        // Without images the banner is left untouched and keeps whatever a previous load showed.
        if (imgs == null || imgs.length() <= 0) {
            return;
        }

        // 每次 onResume 都会重新加载商品信息，先清掉旧的图片地址
        bannerUrls.clear();
        for (int i = 0; i < imgs.length(); i++) {

            bannerUrls.add(imgs.optString(i));
        }

        if (bannerUrls != null && bannerUrls.size() > 0) {
            // This activity serves as the image loader, with the default mipmap set as the
            // placeholder.
            banner.setImages(bannerUrls).setPlaceholder(new BannerPlaceholder(R.mipmap.product_detail_banner_default))
                    .setImageLoader(this).start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs before onStop, so for a self-run store the cart is copied into the self-store cart
        // before CartStore saves this partner's store.
        if ("selfStore".equals(storeType)){
            CartStore.syncToSelfCart(partnerId);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved on every stop, not only on finish, including when a pushed activity covers this
        // page.
        CartStore.saveStore(this, partnerId);
    }

    /**
     * Declared here but assigned in initViews with the other views; a click on it starts the
     * login, auth and address checks.
     */
    private TextView submitOrderText;

    /**
     * 检查是否有收货地址，如果有，跳去订单页
     */
    private void checkAddressAndSubmit() {

        RequestParams params = new RequestParams("User@userAddresses");

        PostRequest request = OkGo.<String> post("https://api.mall.example/ys.api").tag(this);
        request.upString(params.build(this)).execute(new JsonCallback<String>(this) {

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject data = parseResponse(response);
                if (data == null) {
                    return;
                }

                JSONArray addresses = data.optJSONArray("addresses");
                // A missing or empty address list offers AddressActivity through a dialog whose
                // cancel does nothing; the order page opens only when at least one address exists.
                if (addresses == null || addresses.length() <= 0) {
                    final CommonDialog dialog = new CommonDialog(ProductDetailActivity.this, "请先添加收货地址", "取消", "去添加",
                                    new CommonDialog.OnButtonListener() {
                                        @Override
                                        public void ok() {
                                            pushActivity(AddressActivity.class);
                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                    dialog.show();
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("partner_id", partnerId);
                    // Only partner_id is passed to SubmitOrderActivity, and this page stays open
                    // beneath it.
                    pushActivityWithBundle(SubmitOrderActivity.class, bundle);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A failed lookup dismisses the loading dialog after the base error handling.
                dismissLoadingDialog();
            }
        });

    }

}
