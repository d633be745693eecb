/*
 * Shows the outcome of a payment from intent extras: an icon for payStatus, the amount, an
 * optional error line, and, for a VIP purchase, a single link to the member page in place of the
 * two main-page links. Clicks and the back key leave through openMainPage or openMemberPage.
 * openMemberPage needs userType. While userType is empty it calls loadVipInfo, whose success
 * handler stores u_type and calls openMemberPage again; that second call opens MemberActivity and
 * finishes this screen.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONObject;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView bankOrderText, bankHomeText, memberHomeText, errorTipsText, moneyText;

    private ImageView payStateIcon;

    /**
     * Result code read in initViews: 0 shows the success icon, 1 the failure icon, 2 the
     * processing icon.
     */
    private int payStatus = 2;

    private String payMoney, errorMsg, buyType;

    /**
     * Starts empty, so the first openMemberPage call fetches the user type. A value of "1" selects
     * the success route of the VIP page; any other non-empty value selects the purchase route.
     */
    private String userType = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_result);
        initViews();

    }

    private void initViews() {

        payStateIcon = (ImageView) findViewById(R.id.img_pay_state);
        moneyText = (TextView) findViewById(R.id.tv_money);
        bankHomeText = (TextView) findViewById(R.id.tv_bank_home);
        bankOrderText = (TextView) findViewById(R.id.tv_bank_order);
        errorTipsText = (TextView) findViewById(R.id.tv_error_tips);
        memberHomeText = (TextView) findViewById(R.id.tv_member_home);

        bankHomeText.setOnClickListener(this);
        bankOrderText.setOnClickListener(this);
        memberHomeText.setOnClickListener(this);

        // A missing extra falls back to 2, the processing state; any value other than 0, 1 or 2
        // sets no icon.
        payStatus = getIntent().getIntExtra("payStatus", 2);

        if (payStatus == 0) {
            payStateIcon.setBackground(getResources().getDrawable(R.mipmap.pay_success));
        }
        else if (1 == payStatus) {
            payStateIcon.setBackground(getResources().getDrawable(R.mipmap.pay_failure));
        }
        else if (2 == payStatus) {
            payStateIcon.setBackground(getResources().getDrawable(R.mipmap.pay_processing));
        }

        payMoney = getIntent().getStringExtra("payMoney");
        // A missing or empty amount is shown as ￥0.00.
        if (TextUtils.isEmpty(payMoney)) {
            payMoney = "0.00";
        }
        moneyText.setText("￥" + payMoney);

        errorMsg = getIntent().getStringExtra("errorMsg");
        // The error line is made visible only when a message was passed; otherwise it keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(errorMsg)) {
            errorTipsText.setVisibility(View.VISIBLE);
            errorTipsText.setText(errorMsg);
        }

        buyType = getIntent().getStringExtra("buyType");
        // A VIP purchase hides both main-page links, leaving the member-page link as the only one
        // shown.
        if (!TextUtils.isEmpty(buyType) && "buy_vip".equals(buyType)) {
            memberHomeText.setVisibility(View.VISIBLE);
            bankHomeText.setVisibility(View.GONE);
            bankOrderText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_bank_home:
            // The home link opens MainActivity with page 0 and the order link with page 2.
            openMainPage(0);
            break;
        case R.id.tv_bank_order:
            openMainPage(2);
            break;
        case R.id.tv_member_home:
            openMemberPage();
            break;
        }
    }

    private void openMainPage(int page) {

        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("page", page);
        startActivity(intent);
        // MainActivity is started without finishing this screen, and the left-in/right-out
        // animation replaces the default transition.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        // Back is consumed here by returning true, so the default back handling never runs; every
        // path sends the user on to another page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 点击会员页面的回退，要跳转到会员首页
            if (!TextUtils.isEmpty(buyType) && "buy_vip".equals(buyType)) {
                openMemberPage();
            }
            else {
                openMainPage(2);
            }
            result = true;

        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;

    }

    private void openMemberPage() {

        String invitationCode = PrefsHelper.getInstance(this).getString("invitation_code", "");
        if (TextUtils.isEmpty(invitationCode)) {
            // An empty stored invitation code becomes "-1" so the URL's last path segment is never
            // empty, e.g. .../buyVip/-1.
            invitationCode = "-1";
        }
        String VIP_URL = "https://api.mall.example/buyVip.html#/buyVip/" + invitationCode;

        if (!TextUtils.isEmpty(userType)) {
            if ("1".equals(userType)) {
                VIP_URL = "https://api.mall.example/buyVip.html#/buyvipSuccess/" + invitationCode;
            }
            else {
                VIP_URL = "https://api.mall.example/buyVip.html#/buyVip/" + invitationCode;
            }
            Bundle bundle = new Bundle();
            bundle.putString("url", VIP_URL);
            // This screen finishes only on this branch; while the user type still has to be loaded
            // it stays open until the reply arrives.
            pushActivityWithBundle(MemberActivity.class, bundle);
            finish();
        }
        else {
            loadVipInfo();
        }

    }

    private void loadVipInfo() {

        RequestParams params = new RequestParams("User@vipInfo");

        PostRequest request = OkGo.<String> post("https://api.mall.example/ys.api").tag(this);
        request.upString(params.build(this)).execute(new JsonCallback<String>(this) {

            @Override
            public void onSuccess(Response<String> response) {

                JSONObject data = parseResponse(response);
                // A null result from parseResponse leaves userType empty, and no page opens.
                if (data == null) {
                    return;
                }
                userType = data.optString("u_type");
                // Without a user type in the reply, asking again would only repeat it.
                if (!TextUtils.isEmpty(userType)) {
                    openMemberPage();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Failure only runs the base callback's handling; userType stays empty, so a later
                // click or back press asks the server again.
                super.onError(response);
            }
        });

    }
}
