/*
 * Shows the coupons the server returns for this user with ucType "1", switching between a ListView
 * and an empty-state layout. onCreate binds the views first, then starts the request, because the
 * callbacks touch those views. loadCoupons posts one request and shows a loading dialog. On
 * success it either builds a CouponAdapter2 from the parsed data array or shows the empty layout.
 * Both callbacks dismiss the dialog.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.CouponAdapter2;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.bean.Coupon;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInvalidCouponsActivity extends BaseActivity {

    private ListView couponList;
    private CouponAdapter2 adapter;
    private LinearLayout footerView, noCouponLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);

        initViews();
        loadCoupons();
    }
    private void initViews() {
        initTitleBar("平台代金券", "");
        couponList = (ListView) findViewById(R.id.lv_coupons);
        // The footer is inflated with no parent, so it stays detached. It is attached only when
        // there is data to show.
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.lv_invalid_coupon_footer, null);
        noCouponLayout = (LinearLayout) findViewById(R.id.linear_no_coupon);
    }

    private void loadCoupons() {
        showLoadingDialog();
        // ucType is sent as the string "1". Which coupons that selects is decided by the server.
        RequestParams builder = new RequestParams("User@userCouponList");
        builder.with("ucType", "1");
        PostRequest postRequest = OkGo.post("https://api.shop.example/mall.api").tag(this);
        postRequest.upString(builder.build(this)).execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                // A null root object, a missing "data" array and an empty array all lead to the
                // same empty view.
                JSONObject rootobj = parseResponse(response);
                if(rootobj != null){
                    JSONArray dataArray = rootobj.optJSONArray("data");
                    if(dataArray != null && dataArray.length() > 0){
                        // This runs before setAdapter, so the footer is already added when the
                        // adapter is set. Older ListView versions require footers to be added
                        // before setAdapter.
                        showCouponList();
                        // This local variable shadows the couponList field, so the ListView has to
                        // be reached through MyInvalidCouponsActivity.this below.
                        ArrayList<Coupon> couponList = (ArrayList<Coupon>) JsonUtils.fromJsonArray(dataArray, Coupon.class);
                        adapter = new CouponAdapter2(MyInvalidCouponsActivity.this, couponList);
                        MyInvalidCouponsActivity.this.couponList.setAdapter(adapter);
                    }else{
                        showEmptyView();
                    }
                } else {
                    showEmptyView();
                }
                // The dialog is dismissed after the list or empty view has been chosen, on both
                // the data and no-data paths.
                dismissLoadingDialog();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
                showEmptyView();
            }
        });
    }

    /**
     * 显示空视图
     */
    private void showEmptyView() {
        noCouponLayout.setVisibility(View.VISIBLE);
        couponList.setVisibility(View.GONE);
    }

    /**
     * 显示优惠券列表
     */
    private void showCouponList(){
        noCouponLayout.setVisibility(View.GONE);
        couponList.setVisibility(View.VISIBLE);
        if (footerView != null){
            couponList.addFooterView(footerView);
        }
    }
}
