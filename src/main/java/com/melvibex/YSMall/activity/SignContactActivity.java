/*
 * Shows a contract page in a WebView and lets the user sign it once the service-protocol box is
 * checked. The launching Intent supplies the page URL, the b_id, the contract text and three
 * protocol URLs, and each protocol link opens its URL in APPwebActivity. Pressing the sign button
 * first calls User@createAnxinUser when the anxin_user_id extra was false. After that,
 * startSignature either posts Product@signContract directly for user_type "1" or hands b_id to
 * HandWrittingActivity. The WebViewClient keeps currentPageUrl current so that the JavaScript
 * bridge gives contractInfo only to pages on the starting URL's host.
 */
package com.melvibex.YSMall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.util.StatusBarHelper;
import com.melvibex.YSMall.common.BaseWebActivity;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

public class SignContactActivity extends BaseWebActivity implements View.OnClickListener {
    private WebView webView;
    private String url = "";
    private String bId = "";
    private String contractInfo = "";
    /**
     * Written by the WebViewClient callbacks on the UI thread and read by getContractInfo on the
     * WebView's JavaScript bridge thread, hence volatile. It stays null until the first page
     * starts loading, so an early bridge call gets null.
     */
    private volatile String currentPageUrl;

    private CheckBox serviceProtocolCheckBox;
    private TextView serviceProtocolText, loanProtocolText, authorizationProtocolText;
    private String signInPeaceServiceUrl = "";
    private String internetLoanAgreementUrl = "";
    private String powerOfAttorneyUrl = "";

    private Button signContactButton;
    /**
     * True when the launcher reports that the signing account already exists. It is also set true
     * after a successful createAnxinUser, so a second press of the sign button skips registration.
     */
    private boolean anxinUserId = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_contact);

        StatusBarHelper.setColor(this, getResources().getColor(R.color.colorPrimary), 51);
        initViews();
        // The dialog stays up until a page finishes loading and onPageFinished dismisses it.
        showLoadingDialog();
    }

    /**
     * Overridden with an empty body; the status bar colour is applied directly in onCreate
     * instead.
     */
    @Override
    protected void initStatusBar() {
    }

    private void initViews() {
        initTitleBar("线上签约", "");

        // Any extra missing from the Intent comes back null and replaces the empty-string
        // defaults. A null url makes isContractPage return false for every page, so the bridge
        // then never returns the contract.
        Intent intent = getIntent();
        bId = intent.getStringExtra("b_id");
        anxinUserId = intent.getBooleanExtra("anxin_user_id", false);
        internetLoanAgreementUrl = intent.getStringExtra("internet_loan_agreement");
        signInPeaceServiceUrl = intent.getStringExtra("sign_in_peace_service");
        powerOfAttorneyUrl = intent.getStringExtra("power_of_attorney");
        contractInfo = getIntent().getStringExtra("contractInfo");
        url = getIntent().getStringExtra("url");

        loanProtocolText = (TextView) findViewById(R.id.tv_loan_protocol);
        signContactButton = (Button) findViewById(R.id.btn_sign_contact);
        authorizationProtocolText = (TextView) findViewById(R.id.tv_authorization_protocol);
        serviceProtocolText = (TextView) findViewById(R.id.tv_service_protocol);
        loanProtocolText.setOnClickListener(this);
        signContactButton.setOnClickListener(this);
        serviceProtocolText.setOnClickListener(this);
        authorizationProtocolText.setOnClickListener(this);

        serviceProtocolCheckBox = (CheckBox) findViewById(R.id.chk_service_protocol);

        webView = (WebView) findViewById(R.id.wv_webview_content);
        Logger.d("url: " + url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Mixed-content modes only exist from API 21, so older devices keep the WebView's default
        // handling.
        if(Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setUseWideViewPort(true);//wap网页能够自适应屏幕大小
        webSettings.setLoadWithOverviewMode(true);//wap网页能够自适应屏幕大小
        webSettings.setSupportZoom(true);
        // Passing true also drops cached files on disk, so the contract page and its resources are
        // fetched again.
        webView.clearCache(true);
        // The page reaches getContractInfo() as window.melvibex; the reply depends on which page is
        // loaded at call time.
        webView.addJavascriptInterface(new ContractInfoBridge(), "melvibex");
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load every link itself, so navigation stays in
                // this view and keeps updating currentPageUrl.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at start so that a page still loading is judged by its own URL rather
                // than the previous page's.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Set again on finish in case the URL reported here differs from the one seen at
                // start.
                currentPageUrl = url;
                dismissLoadingDialog();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    // Exposed to the page's JavaScript as "melvibex"
    class ContractInfoBridge {
        @JavascriptInterface
        public String getContractInfo() {
            // A page outside the contract host receives JavaScript null instead of the contract
            // text.
            return isContractPage(currentPageUrl) ? contractInfo : null;
        }
    }

    /**
     * Matches the page against the Intent's url. The host must be equal ignoring case, and the
     * scheme must equal the original's or be https. For example, with an http original on host A,
     * an https page on host A passes and an http page on host B fails. Empty input, or a page URL
     * without a host or scheme, returns false.
     */
    private boolean isContractPage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri origin = Uri.parse(url);
        String host = page.getHost();
        String scheme = page.getScheme();
        return host != null && host.equalsIgnoreCase(origin.getHost())
                && scheme != null && (scheme.equalsIgnoreCase(origin.getScheme()) || "https".equalsIgnoreCase(scheme));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
         case R.id.btn_sign_contact:
             // With the box unchecked, only a 2000 ms toast is shown and no request is made.
             if (!serviceProtocolCheckBox.isChecked()) {
                 showToast("请先同意服务协议", 2000);
             } else {
                 if (anxinUserId) {
                     startSignature();
                 } else {
                     createAnxinUser();
                 }
             }
             break;
         // Each protocol link passes its own Intent-supplied URL under the key "url"; the value is
         // null if that extra was absent.
         case R.id.tv_loan_protocol: {
             Bundle bundle = new Bundle();
             bundle.putString("url", internetLoanAgreementUrl);
             pushActivityWithBundle(APPwebActivity.class, bundle);
         }
             break;
         case R.id.tv_authorization_protocol: {
             Bundle bundle = new Bundle();
             bundle.putString("url", powerOfAttorneyUrl);
             pushActivityWithBundle(APPwebActivity.class, bundle);
         }
             break;
         case R.id.tv_service_protocol: {
             Bundle bundle = new Bundle();
             bundle.putString("url", signInPeaceServiceUrl);
             pushActivityWithBundle(APPwebActivity.class, bundle);
         }
         break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers the signing account by posting User@createAnxinUser with no fields other than the
     * action name. On success it records the flag and continues straight into startSignature.
     */
    private void createAnxinUser() {
        showLoadingDialog();
        RequestParams params = new RequestParams("User@createAnxinUser");
        OkGo.<String>post("https://api.mall.example/service.api")
                .tag(this)
                .upString(params.build(SignContactActivity.this))
                .execute(new JsonCallback<String>(SignContactActivity.this) {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only a non-null parse result counts as success; otherwise the dialog is
                        // dismissed and the flag stays false, so the next press tries registration
                        // again.
                        if (parseResponse(response) != null) {
                            anxinUserId = true;
                            startSignature();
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

    /**
     * A stored user_type of "1" signs directly on the server. Any other value, including the empty
     * default, opens HandWrittingActivity with b_id under request code 1.
     */
    private void startSignature() {
        String userType = PrefsHelper.getInstance(this).getString("user_type", "");
        if (!TextUtils.isEmpty(userType) && "1".equals(userType)) {
            requestSignContract();
        } else {
            Intent intent = new Intent(SignContactActivity.this, HandWrittingActivity.class);
            intent.putExtra("b_id", bId);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Posts Product@signContract for the current b_id. On success it opens
     * CompanySignSuccessActivity and finishes this screen, so Back does not return to the signed
     * contract.
     */
    private void requestSignContract() {
        showLoadingDialog();
        RequestParams params = new RequestParams("Product@signContract");
        params.with("b_id", bId);
        OkGo.<String>post("https://api.mall.example/service.api")
                .tag(this)
                .upString(params.build(SignContactActivity.this))
                .execute(new JsonCallback<String>(SignContactActivity.this) {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (parseResponse(response) != null) {
                            pushActivity(CompanySignSuccessActivity.class);
                            finish();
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
}
