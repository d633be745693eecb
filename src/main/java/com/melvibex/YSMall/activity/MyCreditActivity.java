/*
 * Credit page. It shows the avatar passed in as head_url cropped to a circle, links three rows to
 * the certification, activation and upload screens, and fills a list with the user's loan log from
 * the gateway. Tapping a log row requests that loan's agreement info by its b_id. On a parsed
 * reply it opens SignContactActivity with the fields copied into a Bundle. The histories field,
 * set by the log reply, is what maps a tapped position to its b_id.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.melvibex.YSMall.R;
import com.melvibex.YSMall.adapter.CreditHistoryAdapter;
import com.melvibex.YSMall.bean.CreditHistory;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.CircleBitmapTransformation;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 我的征信（我的页面征信栏进入，extra head_url）：头像，信用认证、信用激活、资料上传，
 * 以及信用购买记录（Product@loanLog）；点一条记录取它的借款协议（Product@getLoanAgreementInfo）去线上签约。
 */
public class MyCreditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Reply fields copied as strings into the signing screen's Bundle under the same names;
     * optString gives "" for any that is absent.
     */
    private static final String[] AGREEMENT_KEYS = {"url", "contractInfo", "internet_loan_agreement",
            "sign_in_peace_service", "power_of_attorney"};

    private String headUrl;
    /**
     * Filled when the loan log reply parses; its positions match the adapter's rows.
     */
    private ArrayList<CreditHistory> histories;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit);
        initTitleBar("我的征信", "");
        headUrl = getIntent().getStringExtra("head_url");
        // No image request is made for a null or empty URL, so the view is left as the layout set
        // it.
        if (!TextUtils.isEmpty(headUrl)) {
            Glide.with(this).load(headUrl).asBitmap()
                    .transform(new CircleBitmapTransformation(this))
                    .into((ImageView) findViewById(R.id.img_head));
        }
        findViewById(R.id.tv_credit_certification).setOnClickListener(this);
        findViewById(R.id.tv_activation_credit).setOnClickListener(this);
        findViewById(R.id.tv_data_upload).setOnClickListener(this);
        ((ListView) findViewById(R.id.lv_credit_history)).setOnItemClickListener(this);
        loadHistory();
    }

    private void loadHistory() {
        OkGo.<String>post("https://api.shop.example/gateway.api").tag(this)
                .upString(new RequestParams("Product@loanLog").build(this))
                .execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject result = parseResponse(response);
                if (result != null) {
                    // The data array is mapped straight to CreditHistory objects; a null parse
                    // result leaves the list without an adapter.
                    histories = (ArrayList<CreditHistory>) JsonUtils.fromJsonArray(result.optJSONArray("data"), CreditHistory.class);
                    ((ListView) findViewById(R.id.lv_credit_history)).setAdapter(new CreditHistoryAdapter(MyCreditActivity.this, histories));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Captured before the request so the reply handler puts the same b_id in the Bundle.
        final String bId = histories.get(position).getB_id();
        // Dismissed in both onSuccess and onError, so the dialog closes whatever the reply.
        showLoadingDialog();
        RequestParams params = new RequestParams("Product@getLoanAgreementInfo");
        params.with("b_id", bId);
        OkGo.<String>post("https://api.shop.example/gateway.api").tag(this)
                .upString(params.build(this)).execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                dismissLoadingDialog();
                JSONObject result = parseResponse(response);
                if (result != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("b_id", bId);
                    for (String key : AGREEMENT_KEYS) {
                        bundle.putString(key, result.optString(key));
                    }
                    // Read as a boolean, false when absent or not boolean-like.
                    bundle.putBoolean("anxin_user_id", result.optBoolean("anxin_user_id"));
                    pushActivityWithBundle(SignContactActivity.class, bundle);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_credit_certification:
                pushActivity(CreditCertificationActivity.class);
                break;
            case R.id.tv_activation_credit:
                Bundle bundle = new Bundle();
                // The avatar URL is passed on so the activation screen receives it under the same
                // key.
                bundle.putString("head_url", headUrl);
                pushActivityWithBundle(ActivationCreditActivity.class, bundle);
                break;
            case R.id.tv_data_upload:
                pushActivity(DataUploadActivity.class);
                break;
        }
    }
}
