/*
 * Requests one order from the service by its id and spreads the returned fields over the order
 * screen: status, consignee, store card, product list, price breakdown and order metadata.
 * onCreate reads the intent extras, then runs initViews, then loadOrderInfo. The asynchronous
 * success callback is the only place the views receive data, so they keep their layout defaults
 * until it runs. Nothing is cached, so each launch of the screen issues a fresh request.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.OrderGoodsAdapter;
import com.melvibex.YSMall.util.CircleBitmapTransformation;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.bean.OrderInfo;
import com.melvibex.YSMall.bean.OrderInfoItem;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.widget.MyListView;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows one order's details, fetched by the "order_id" extra. The view fields are bound in
 * initViews before the request goes out.
 */
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * MyListView holds the order's product rows; it only gets an adapter once the response carries
     * a non-empty item list.
     */
    private MyListView goodsListView;
    private TextView orderStateText;
    private RelativeLayout storeLayout;
    private TextView addressText;
    private TextView receiverText;
    private TextView phoneText;
    private ImageView shopLogoImage;
    private TextView storeNameText;
    private TextView storeAddressText;
    private TextView storePhoneText;
    private TextView goodsTotalText;
    private TextView distributionFeeText;
    private TextView cutMoneyText;
    private TextView orderTotalText;
    private TextView deliveryTypeText;
    private TextView orderNumText;
    private TextView orderTimeText;
    private TextView payWayText;
    private TextView couponText;
    private TextView offerText;
    /**
     * Created inside the success callback, so it stays null until a response with items arrives.
     */
    private OrderGoodsAdapter itemAdapter;

    private String orderId;
    private String orderStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        // Read before loadOrderInfo, which sends orderId as the request's order_id; getStringExtra
        // returns null when the extra is absent.
        orderId = getIntent().getStringExtra("order_id");
        orderStatus = getIntent().getStringExtra("order_status");
        initViews();
        loadOrderInfo();
    }

    // 初始化
    private void initViews() {
        // 设置标题文字
        initTitleBar("订单详情", "");
        orderStateText = (TextView)findViewById(R.id.tv_order_state);
        goodsListView = (MyListView)findViewById(R.id.lv_goods_list);
        storeLayout = (RelativeLayout)findViewById(R.id.relay_store);
        // The store row is the only view registered with this listener, so onClick only ever sees
        // relay_store.
        storeLayout.setOnClickListener(this);
        addressText = (TextView)findViewById(R.id.tv_address);
        receiverText = (TextView)findViewById(R.id.tv_receiver);
        phoneText = (TextView)findViewById(R.id.tv_phone_num);
        shopLogoImage = (ImageView)findViewById(R.id.img_order_info_shop_logo);
        storeNameText = (TextView)findViewById(R.id.tv_store_name);
        storeAddressText = (TextView)findViewById(R.id.tv_store_address);
        storePhoneText = (TextView)findViewById(R.id.tv_store_phone_num);
        goodsTotalText = (TextView)findViewById(R.id.tv_goods_total_money);
        distributionFeeText = (TextView)findViewById(R.id.tv_distribution_money);
        cutMoneyText = (TextView)findViewById(R.id.tv_cut_money);
        orderTotalText = (TextView)findViewById(R.id.tv_order_total_money);
        deliveryTypeText = (TextView)findViewById(R.id.tv_send_type);
        orderNumText = (TextView)findViewById(R.id.tv_order_num);
        orderTimeText = (TextView)findViewById(R.id.tv_order_time);
        payWayText = (TextView)findViewById(R.id.tv_pay_way);
        couponText = (TextView)findViewById(R.id.tv_coupon);
        offerText = (TextView)findViewById(R.id.tv_offer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relay_store:
                Bundle bundle = new Bundle();
                break;
        }
    }

    // 加载订单详情
    private void loadOrderInfo() {
        // The constructor argument names the remote call; params.build(this) turns it and the
        // added order_id into the string body posted below.
        RequestParams params = new RequestParams("Order@info");

        params.with("order_id", orderId);

        // tag(this) attaches the activity as the request tag, which is what OkGo matches when
        // requests are cancelled by tag.
        OkGo.<String>post("https://api.example/service")
                .tag(this)
                .upString(params.build(this))
                .execute(new JsonCallback<String>(this) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // parseResponse is inherited from JsonCallback; when it yields null, every
                        // view below is left as it was.
                        JSONObject content = parseResponse(response);

                        if (null != content) {
                            // The whole data object is mapped onto OrderInfo, whose getters feed
                            // each view below.
                            OrderInfo info = JsonUtils.fromJson(content.optJSONObject("data").toString(), OrderInfo.class);

                            orderStateText.setText(info.getOrder_status_name());
                            addressText.setText(info.getOrder_address());
                            receiverText.setText("收货人：" + info.getConsignee());
                            phoneText.setText(info.getConsignee_mbl());
                            // 店铺logo
                            Glide.with(OrderInfoActivity.this).load(info.getPartner_header_img()).asBitmap().transform(new CircleBitmapTransformation(OrderInfoActivity.this)).into(shopLogoImage);
                            // Store name, address and phone come from the partner fields of the
                            // same response.
                            storeNameText.setText(info.getPartner_name());
                            storeAddressText.setText(info.getPartner_detail_address());
                            storePhoneText.setText(info.getPartner_phone());
                            // 订单里所有产品
                            ArrayList<OrderInfoItem> list = info.getItem_list();
                            // An absent or empty item list skips the adapter, leaving the goods
                            // list blank.
                            if (null != list && list.size() > 0) {
                                itemAdapter = new OrderGoodsAdapter(OrderInfoActivity.this, list);
                                goodsListView.setAdapter(itemAdapter);
                            }
                            // Amounts are shown as the raw getter value after a yuan sign, and
                            // deductions get a leading minus, so a buy_up_amount of 5 reads -￥5.
                            goodsTotalText.setText("￥" + info.getOrder_amount());
                            distributionFeeText.setText("￥" + info.getOrder_delivery_fee());
                            cutMoneyText.setText("-￥" + info.getBuy_up_amount());
                            orderTotalText.setText("￥" + info.getOrder_fat_pay_amount());
                            deliveryTypeText.setText(info.getOrder_delivery_type());
                            orderNumText.setText(info.getOrder_no());
                            orderTimeText.setText(info.getOrder_add_time());
                            payWayText.setText(info.getOrder_pay_type());
                            offerText.setText("-￥" + info.getSale_amount());
                            couponText.setText("-￥" + info.getOrder_coupon());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Only delegates to JsonCallback's error handling; the views keep their
                        // defaults.
                        super.onError(response);
                    }
                });
    }
}
