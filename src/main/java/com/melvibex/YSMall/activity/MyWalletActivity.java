/*
 * Shows the user's wallet balances and routes to the transaction-record, withdraw and
 * withdrawal-notice screens. Balances are fetched again on every onResume, so they refresh when
 * the user comes back from another screen. Withdrawing needs a bank card number. bankCardNo caches
 * it, so the default-bank lookup runs only until a non-empty number is found. userInfo comes from
 * the launching intent and is passed on unchanged to WithdrawActivity.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.util.StatusBarHelper;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener{

    private TextView withdrawButton, totalBalanceView, availableMoneyView;
    private LinearLayout withdrawalNoticeLayout ;
    private String userInfo;
    /**
     * This field stays empty until a User@defaultBank response carries a non-empty ub_card_no.
     * After that, withdraw opens WithdrawActivity straight away, with no request.
     */
    String bankCardNo = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means a withdrawal made on another screen shows up
        // in the balances on return.
        loadBalance();
    }

    @Override
    protected void initStatusBar() {
        StatusBarHelper.setStatusBar(this);
    }

    private void initViews() {
        userInfo = getIntent().getStringExtra("userInfo");
        initTitleBar("我的钱包", "交易记录");
        withdrawButton = (TextView) findViewById(R.id.tv_withdraw);
        totalBalanceView = (TextView) findViewById(R.id.tv_all_balance);
        availableMoneyView = (TextView) findViewById(R.id.tv_available_money);
        withdrawalNoticeLayout = (LinearLayout) findViewById(R.id.linear_withdrawal_notice);
        // rightView is the title-bar view inherited from BaseActivity. onClick matches it by the
        // id R.id.tv_right.
        rightView.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        withdrawalNoticeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right:
                pushActivity(TransactionRecordActivity.class);
                break;
            case R.id.tv_withdraw:
                withdraw();
                break;
            case R.id.linear_withdrawal_notice:
                Intent intent = new Intent();
                intent.setClass(this, WithdrawalNoticeActivity.class);
                startActivity(intent);
                // The animation override comes right after startActivity so that it applies to
                // this transition.
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                break;
        }
    }

    private void loadBalance(){
        showLoadingDialog();
        RequestParams builder = new RequestParams("User@cashInfo");
        PostRequest postRequest = OkGo.post("https://api.shop.example/mall.api").tag(this);
        postRequest.upString(builder.build(this)).execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject rootObj = parseResponse(response);
                if(rootObj != null){
                    // The path is data, then cash_info, then the two amount fields. If any level
                    // is missing, both views keep their previous text and only the dialog is
                    // dismissed.
                    JSONObject dataObj = rootObj.optJSONObject("data");
                    if(dataObj != null){
                        JSONObject cashObj = dataObj.optJSONObject("cash_info");
                        if(cashObj != null){
                            // optString gives "" for a missing key, so the view shows blank text
                            // rather than failing.
                            String cash_total_amt = cashObj.optString("cash_total_amt");
                            String total_cash_balance = cashObj.optString("total_cash_balance");
                            totalBalanceView.setText(cash_total_amt);
                            availableMoneyView.setText(total_cash_balance);
                        }
                    }
                }
                dismissLoadingDialog();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
            }
        });
    }

    private void withdraw() {
        // Example: on the first tap bankCardNo is "", so the request branch runs. If it returns a
        // card number, WithdrawActivity opens and the number is kept. A second tap then takes this
        // branch directly.
        if(!TextUtils.isEmpty(bankCardNo)){
            Bundle bundle = new Bundle();
            bundle.putString("userInfo", userInfo);
            pushActivityWithBundle(WithdrawActivity.class, bundle);
        } else {
            RequestParams builder = new RequestParams("User@defaultBank");
            PostRequest postRequest = OkGo.post("https://api.shop.example/mall.api").tag(this);
            postRequest.upString(builder.build(this)).execute(new JsonCallback<String>(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject rootobj = parseResponse(response);
                    if(rootobj != null){
                        JSONObject dataObj = rootobj.optJSONObject("data");
                        if(dataObj != null){
                            // The number is stored in the field before the check. An empty value
                            // leaves bankCardNo empty, so the next tap asks the server again.
                            bankCardNo = dataObj.optString("ub_card_no");
                            if(!TextUtils.isEmpty(bankCardNo)){
                                Bundle bundle = new Bundle();
                                bundle.putString("userInfo", userInfo);
                                pushActivityWithBundle(WithdrawActivity.class, bundle);
                            }else{
                                // A missing card number, a missing data object and an unparsed
                                // response all show the same add-a-bank-card toast.
                                showToast("请先添加银行卡并激活", 2000);
                            }
                        }else{
                            showToast("请先添加银行卡并激活", 2000);
                        }
                    } else {
                        showToast("请先添加银行卡并激活", 2000);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // On a request error only a toast is shown, and bankCardNo stays empty.
                    showToast("接口返回异常", 2000);
                }
            });
        }
    }
}
