/*
 * Shows the shopping cart held in SelfCartStore.storeCarts, grouped by store. loadCart sends the
 * local store ids to the Partner@partnerById endpoint. For each store the reply lists, it fills
 * the shared items list with a SelfStore header, one SelfGood per stored cart entry and a
 * SelfPayMoney footer, and SelfShoppingCartAdapter draws that list. Stores the reply leaves out,
 * or whose local cart is empty, are cleared from SelfCartStore with the help of partnerIds. The
 * title's right button toggles an edit mode that shows the delete button; deleting removes the
 * selected entries from SelfCartStore and reloads, and the cart is written to preferences in
 * onStop.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.SelfShoppingCartAdapter;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.SelfCartStore;
import com.melvibex.YSMall.bean.SelfCartStoreInfo;
import com.melvibex.YSMall.bean.SelfGood;
import com.melvibex.YSMall.bean.SelfPayMoney;
import com.melvibex.YSMall.bean.SelfStore;
import com.melvibex.YSMall.bean.ShoppingCart;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.CommonDialog;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：购物车
 */
public class SelfShoppingCartActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvDelete;
    private RecyclerView recyclerView;
    private LinearLayout noGoodsLayout;
    private RelativeLayout goodsInfoLayout;
    private TextView tvToBuy;

    private SelfShoppingCartAdapter adapter;
    /**
     * Mixed list of SelfStore, SelfGood and SelfPayMoney objects in display order. The adapter is
     * built on this same list instance, so the list is cleared and refilled in place and never
     * replaced.
     */
    private List<Object> items = new ArrayList<>();          // 填充列表的对象
    /**
     * Store ids sent with the request. Each id the reply returns is removed, so after a reply that
     * lists stores only the ids the server did not return are left for clearRemainingCarts.
     */
    private ArrayList<String> partnerIds = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_shopping_cart);
        // Views must be bound before loadCart runs, because loadCart changes their visibility and
        // refreshes the adapter.
        initViews();
        loadCart();
    }

    private void initViews() {
        initTitleBar("购物车", "编辑");
        tvDelete = findViewById(R.id.tv_delete);
        recyclerView = findViewById(R.id.rcy_shop_cart);
        tvToBuy = findViewById(R.id.tv_to_buy);
        goodsInfoLayout = findViewById(R.id.linear_goods_info);
        noGoodsLayout = findViewById(R.id.linear_no_goods);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelfShoppingCartAdapter(this, items);
        recyclerView.setAdapter(adapter);
        tvDelete.setOnClickListener(this);
        rightView.setOnClickListener(this);
        tvToBuy.setOnClickListener(this);
    }

    /**
     * 加载购物车
     */
    private void loadCart() {
        // The store ids come from the keys of the local cart map, in the map's own iteration
        // order.
        Set<String> idList = SelfCartStore.storeCarts.keySet();
        String idsStr = "";
        for (String key : idList) {
            // Each key is put in front of the string, so keys a then b give "b,a," with a trailing
            // comma. The string is empty only when the map has no keys.
            idsStr = key + "," + idsStr;
            partnerIds.add(key);
        }
        // With an empty local cart no request is sent: the empty view shows, the goods area and
        // the edit button are hidden, and any old rows are cleared.
        if (TextUtils.isEmpty(idsStr)) {
            noGoodsLayout.setVisibility(View.VISIBLE);
            goodsInfoLayout.setVisibility(View.GONE);
            if (rightView != null) {
                rightView.setVisibility(View.GONE);
            }
            if (items != null) {
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            showLoadingDialog();
            RequestParams params = new RequestParams("Partner@partnerById");
            params.with("partner_ids", idsStr);
            OkGo.<String>post("https://api.mall.example/ys.api").tag(this).upString(params.build(this)).execute(new JsonCallback<String>(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    // The list is cleared before parsing, so a reply that cannot be parsed or
                    // lists no stores leaves no rows behind.
                    if (items != null) {
                        items.clear();
                    }
                    JSONObject resultJSON = parseResponse(response);
                    if (resultJSON != null) {
                        JSONArray cartJArray = resultJSON.optJSONArray("data");
                        // The "data" array is mapped to SelfCartStoreInfo objects; a null or empty
                        // result takes the empty-view branch below.
                        ArrayList<SelfCartStoreInfo> infos = (ArrayList<SelfCartStoreInfo>) JsonUtils.fromJsonArray(cartJArray, SelfCartStoreInfo.class);
                        if (infos != null && infos.size() > 0) {
                            noGoodsLayout.setVisibility(View.GONE);
                            goodsInfoLayout.setVisibility(View.VISIBLE);
                            if (rightView != null) {
                                rightView.setVisibility(View.VISIBLE);
                            }
                            // Stores are handled in reply order. A store the reply returns but
                            // which has no local entries gets no rows, and its cart is cleared.
                            for (SelfCartStoreInfo info : infos) {
                                SelfStore store = new SelfStore();
                                store.setStoreName(info.getPartner_name());
                                store.setActivityContent(info.getSale_str());
                                store.setStore_id(info.getPartner_id());
                                ArrayList<ShoppingCart> carts = SelfCartStore.storeCarts.get(info.getPartner_id());
                                // For example, a store with two cart entries adds four rows: its
                                // header, two goods and its footer.
                                if (carts != null && carts.size() > 0) {
                                    items.add(store);
                                    for (ShoppingCart cart : carts) {
                                        SelfGood good = new SelfGood();
                                        good.setStore_id(info.getPartner_id());
                                        good.setProduct_id(cart.getProduct_id());
                                        good.setProduct_is_activity(cart.getProduct_is_activity());
                                        good.setProduct_logo(cart.getProduct_logo());
                                        good.setProduct_name(cart.getProduct_name());
                                        good.setProduct_money(cart.getProduct_money());
                                        good.setProduct_sort_type_id(cart.getProduct_sort_type_id());
                                        good.setProduct_sort_name(cart.getProduct_sort_name());
                                        items.add(good);
                                    }
                                    SelfPayMoney payMoney = new SelfPayMoney();
                                    payMoney.setStore_id(info.getPartner_id());
                                    // The footer starts at 0.00; this method does not add up the
                                    // goods' prices.
                                    payMoney.setPayMoney(0.00);
                                    items.add(payMoney);
                                } else {
                                    SelfCartStore.clearStore(info.getPartner_id());
                                }
                                // Removing the id marks the store as returned by the server,
                                // whether or not it had local goods.
                                partnerIds.remove(info.getPartner_id());
                            }
                            // Only a reply that lists stores removes the carts of the others.
                            clearRemainingCarts();
                            if (adapter != null) {
                                // Setting the same adapter again makes the RecyclerView rebind
                                // every row from the refilled items list.
                                recyclerView.setAdapter(adapter);
                            }
                        } else {
                            noGoodsLayout.setVisibility(View.VISIBLE);
                            goodsInfoLayout.setVisibility(View.GONE);
                            if (rightView != null) {
                                rightView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        noGoodsLayout.setVisibility(View.VISIBLE);
                        goodsInfoLayout.setVisibility(View.GONE);
                        if (rightView != null) {
                            rightView.setVisibility(View.GONE);
                        }
                    }
                    dismissLoadingDialog();
                }

                @Override
                public void onError(Response<String> response) {
                    // On a failed request the rows and SelfCartStore stay as they were, and only
                    // the empty view is shown.
                    super.onError(response);
                    dismissLoadingDialog();
                    noGoodsLayout.setVisibility(View.VISIBLE);
                    goodsInfoLayout.setVisibility(View.GONE);
                    if (rightView != null) {
                        rightView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 清除商家不存在的商品
     */
    private void clearRemainingCarts() {
        // Runs after the reply loop, when partnerIds holds only the ids the server did not return,
        // so their local carts are dropped.
        if (partnerIds != null && partnerIds.size() > 0) {
            for (int i = 0; i < partnerIds.size(); i++) {
                SelfCartStore.clearStore(partnerIds.get(i));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_delete:
                // Both deleting and the confirm dialog need at least one selected good.
                if (adapter.getSelectedGoods() == null || adapter.getSelectedGoods().size() <= 0) {
                    showToast("未勾选任何商品", 2000);
                    return;
                }
                CommonDialog commonDialog = new CommonDialog(this, "确定删除所选商品", "取消", "确定", new CommonDialog.OnButtonListener() {
                    @Override
                    public void ok() {
                        if (adapter != null) {
                            List<String> ids = adapter.getSelectedGoods();
                            for (String id : ids) {
                                // Each selected id has the form storeId;sortId: the store id comes
                                // before the semicolon and the product sort type id after it.
                                String[] idStrs = id.split(";");
                                String storeId = idStrs[0];
                                String sortId = idStrs[1];
                                ArrayList<ShoppingCart> carts = SelfCartStore.getStoreCarts(storeId);
                                ShoppingCart shoppingCart = null;
                                // Takes the first entry of that store whose sort type id matches.
                                // It is used only as the object passed to removeCart.
                                for (ShoppingCart cart : carts) {
                                    if (cart.getProduct_sort_type_id().equals(sortId)) {
                                        shoppingCart = cart;
                                        break;
                                    }
                                }
                                if (shoppingCart != null) {
                                    // removeCart is called as many times as
                                    // SelfCartStore.getTypeCount reports for this sort id; for
                                    // example, a count of 3 gives three removals of the same
                                    // entry.
                                    int count = SelfCartStore.getTypeCount(sortId);
                                    for (int i = 0; i < count; i++) {
                                        SelfCartStore.removeCart(idStrs[0], shoppingCart);
                                    }
                                }
                            }
                            // Selections are reset before the reload, so the rebuilt rows start
                            // unselected.
                            adapter.setSelectedGoods(new ArrayList<String>());
                            adapter.setSelectedStores(new TreeSet<String>());
                            loadCart();
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                commonDialog.show();
                break;
            case R.id.tv_right:
                if (rightView != null) {
                    // The button's own label holds the edit-mode state: 编辑 switches into edit mode
                    // and shows delete, and 取消 switches back and hides it.
                    if ("编辑".equals(rightView.getText().toString())) {
                        rightView.setText("取消");
                        tvDelete.setVisibility(View.VISIBLE);
                    } else if ("取消".equals(rightView.getText().toString())) {
                        rightView.setText("编辑");
                        tvDelete.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tv_to_buy:
                // On this screen the buy button only closes the activity.
                closeWithAnim();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SelfCartStore.saveToPrefs(this);        // 关闭时保存购物车信息
    }
}
