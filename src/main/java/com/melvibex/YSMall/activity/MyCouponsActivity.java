/*
 * Lists the user's usable coupons. On create it posts a User@userCouponList request with ucType
 * "0" and shows the loading dialog until the reply or an error arrives, then shows either the list
 * or the no-coupon layout. The only click listener set is on the invalid-coupon entry.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.CouponAdapter2;
import com.melvibex.YSMall.bean.Coupon;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 我的优惠券：可用的代金券（ucType "0"），底部进入已失效的（MyInvalidCouponsActivity）。
 */
public class MyCouponsActivity extends BaseActivity implements View.OnClickListener {

    private ListView couponList;
    private View noCouponLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon_list);
        initTitleBar("我的优惠券", "");
        couponList = (ListView) findViewById(R.id.lv_coupons);
        noCouponLayout = findViewById(R.id.linear_no_coupon);
        findViewById(R.id.tv_invalid_coupon).setOnClickListener(this);
        loadCoupons();
    }

    private void loadCoupons() {
        showLoadingDialog();
        RequestParams params = new RequestParams("User@userCouponList");
        params.with("ucType", "0");
        // Tagged with this activity; the built RequestParams string is sent as the raw post body.
        OkGo.<String>post("https://api.shop.example/mall.api").tag(this)
                .upString(params.build(this)).execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                JSONObject result = parseResponse(response);
                JSONArray data = result == null ? null : result.optJSONArray("data");
                // A null parse result, a missing data array and an empty one all count as empty,
                // so the no-coupon layout shows and the list hides; the two views always get
                // opposite visibilities.
                boolean empty = data == null || data.length() == 0;
                noCouponLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
                couponList.setVisibility(empty ? View.GONE : View.VISIBLE);
                if (!empty) {
                    couponList.setAdapter(new CouponAdapter2(MyCouponsActivity.this,
                            (ArrayList<Coupon>) JsonUtils.fromJsonArray(data, Coupon.class)));
                }
            }

            @Override
            public void onError(Response<String> response) {
                // The base callback's own error handling runs first; the dialog is dismissed on
                // either outcome.
                super.onError(response);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only tv_invalid_coupon has this listener, so any click here opens the invalid coupons.
        pushActivity(MyInvalidCouponsActivity.class);
    }
}
