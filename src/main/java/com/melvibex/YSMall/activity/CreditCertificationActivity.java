/*
 * Credit certification menu with two entries. The operator entry calls handleAuthClick, which
 * fetches "System@staticInfo" once, caches it, and then lets navigateToAuth open a web page at
 * yys_url. The real-name entry first fetches "User@userInfo". If the saved auth preference is "1",
 * it opens a company or person success screen chosen by the saved user_type. Otherwise it takes
 * the same handleAuthClick path, which opens AuthenticationActivity with three document fields
 * from the cached static info.
 */
package com.melvibex.YSMall.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.bean.UserInfo;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONObject;

public class CreditCertificationActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout realNameAuthLayout, operatorAuthLayout;
    /**
     * Null until the first successful static-info fetch, then kept for the life of the activity. A
     * failed fetch leaves it null, so the next tap fetches again.
     */
    private JSONObject staticInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_certification);
        initViews();
    }

    /**
     * 实名认证 运营商认证
     */
    private void initViews() {
        initTitleBar("信用认证", "");
        realNameAuthLayout = (RelativeLayout) findViewById(R.id.relay_real_name_authentication);
        operatorAuthLayout = (RelativeLayout) findViewById(R.id.relay_operator_certification);
        realNameAuthLayout.setOnClickListener(this);
        operatorAuthLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relay_operator_certification:
                handleAuthClick("relay_operator_certification");
                break;
            case R.id.relay_real_name_authentication:
                checkUserInfo("relay_real_name_authentication");
                break;
        }
    }

    /**
     * authType must be one of the two view-id strings matched in navigateToAuth; any other value
     * opens nothing.
     */
    private void handleAuthClick(final String authType) {
        if (staticInfo != null) {
            navigateToAuth(authType);
        } else {
            RequestParams params = new RequestParams("System@staticInfo");
            PostRequest<String> request = OkGo.<String>post("https://api.mall.example/gateway.api")
                    .tag(this)
                    .upString(params.build(this));
            request.execute(new JsonCallback<String>(this) {
                @Override
                public void onSuccess(Response<String> response) {
                    // Assigned directly from the parse. When parseResponse returns null the cache
                    // stays null and no screen opens.
                    staticInfo = parseResponse(response);
                    if (staticInfo != null) {
                        navigateToAuth(authType);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        }
    }

    private void navigateToAuth(String authType) {
        if ("relay_operator_certification".equals(authType)) {
            // optString returns an empty string when the key is missing, so the web activity gets
            // "" rather than null.
            String yysUrl = staticInfo.optString("yys_url");
            Bundle bundle = new Bundle();
            bundle.putString("url", yysUrl);
            pushActivityWithBundle(APPwebActivity.class, bundle);

        } else if ("relay_real_name_authentication".equals(authType)) {
            Bundle bundle = new Bundle();
            bundle.putString("CFCA", staticInfo.optString("CFCA"));
            bundle.putString("power_of_attorney", staticInfo.optString("power_of_attorney"));
            bundle.putString("sign_in_peace_privacy", staticInfo.optString("sign_in_peace_privacy"));
            pushActivityWithBundle(AuthenticationActivity.class, bundle);
        }
    }

    private void checkUserInfo(final String authType) {
        RequestParams params = new RequestParams("User@userInfo");
        PostRequest<String> request = OkGo.<String>post("https://api.mall.example/gateway.api")
                .tag(this)
                .upString(params.build(this));
        request.execute(new JsonCallback<String>(this) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject data = parseResponse(response);
                if (data != null) {
                    // The user info comes from this reply, but the auth and user_type checks below
                    // read saved preferences, not this reply.
                    UserInfo userInfo = JsonUtils.fromJson(data.toString(), UserInfo.class);
                    String auth = PrefsHelper.getInstance(CreditCertificationActivity.this).getString("auth", "");
                    // Only the exact value "1" counts as authenticated. An empty or missing value,
                    // or anything else, falls to the static-info path below.
                    if (!TextUtils.isEmpty(auth) && "1".equals(auth)) {
                        String userType = PrefsHelper.getInstance(CreditCertificationActivity.this).getString("user_type", "");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userInfo", userInfo);
                        // A user_type other than "1" or "0", such as the empty default, opens
                        // nothing and also skips the static-info path.
                        if ("1".equals(userType)) {
                            pushActivityWithBundle(AuthCompanySuccessActivity.class, bundle);
                        } else if ("0".equals(userType)) {
                            pushActivityWithBundle(AuthPersonSuccessActivity.class, bundle);
                        }
                    } else {
                        handleAuthClick(authType);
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
