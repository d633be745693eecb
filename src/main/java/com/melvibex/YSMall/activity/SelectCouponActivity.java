/*
 * Shows two coupon lists passed in through the intent, usable ones that can be picked and invalid
 * ones drawn grayed out, and returns the chosen coupon to the caller. Tapping a usable coupon sets
 * result code 10000 with that Coupon under "coupon" and closes the screen. The title bar's right
 * label opens the usage rules in APPwebActivity, and the invalid-coupon text opens
 * MyInvalidCouponsActivity.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.CouponAdapter2;
import com.melvibex.YSMall.bean.Coupon;
import com.melvibex.YSMall.common.BaseActivity;

import java.util.ArrayList;

/**
 * <p>
 * 选择优惠券
 */

public class SelectCouponActivity extends BaseActivity implements View.OnClickListener {
    private ListView usedCouponList;
    private TextView invalidCouponText;
    private ListView unusedCouponList;
    private CouponAdapter2 usedAdapter;
    private CouponAdapter2 unusedAdapter;
    /**
     * These empty lists are replaced by the intent extras in loadCoupons and become null when an
     * extra is missing.
     */
    private ArrayList<Coupon> usedCoupons = new ArrayList<>();
    private ArrayList<Coupon> invalidCoupons = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_coupon);

        initViews();
        loadCoupons();
    }

    private void initViews() {
        initTitleBar("平台代金券", "使用说明");
        usedCouponList = (ListView) findViewById(R.id.lv_used_coupons);
        invalidCouponText = (TextView) findViewById(R.id.tv_invalid_coupon);
        unusedCouponList = (ListView) findViewById(R.id.lv_unused_coupons);

        invalidCouponText.setOnClickListener(this);
        // rightView is the title bar's right label, set up by initTitleBar above, and onClick
        // handles it as tv_right.
        rightView.setOnClickListener(this);

        usedCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the usable list responds to taps; invalid coupons can be viewed but not
                // chosen.
                if (usedCoupons != null && usedCoupons.size() > 0 && position < usedCoupons.size()) {
                    Coupon coupon = usedCoupons.get(position);
                    Intent couponIntent = new Intent();
                    couponIntent.putExtra("coupon", coupon);
                    // The caller has to check for result code 10000 and read the Coupon from the
                    // "coupon" extra.
                    setResult(10000, couponIntent);
                    closeWithAnim();
                }
            }
        });
    }

    private void loadCoupons() {
        // Read from "couponListUse" and "couponsInvalidList". A list that is missing or empty gets
        // no adapter, so its ListView shows nothing.
        usedCoupons = (ArrayList<Coupon>) getIntent().getSerializableExtra("couponListUse");
        invalidCoupons = (ArrayList<Coupon>) getIntent().getSerializableExtra("couponsInvalidList");
        if (invalidCoupons != null && invalidCoupons.size() > 0) {
            unusedAdapter = new CouponAdapter2(this, invalidCoupons);
            // setGrayed(true) is called only for this adapter, which holds the invalid coupons.
            unusedAdapter.setGrayed(true);
            unusedCouponList.setAdapter(unusedAdapter);
        }
        if (usedCoupons != null && usedCoupons.size() > 0) {
            usedAdapter = new CouponAdapter2(this, usedCoupons);
            usedCouponList.setAdapter(usedAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:  //使用说明
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://api.shop.example/agreement.html#/activeRules");
                // layout_type 2 is passed to APPwebActivity together with the rules page address.
                bundle.putInt("layout_type", 2);
                pushActivityWithBundle(APPwebActivity.class, bundle);
                break;
            case R.id.tv_invalid_coupon:
                pushActivity(MyInvalidCouponsActivity.class);
                break;
        }
    }
}
