/*
 * Shows the page named by the intent's "url" extra in a WebView and gives page script a bridge to
 * act on the app. The bridge can close the screen, start the payment-wait screen for a purchase,
 * share a link to a chat or to moments, and open the forgot-pay-password screen. A loading dialog
 * covers the view until the page finishes. Links to another host are not loaded, and the back key
 * walks the web history before closing.
 */
package com.melvibex.YSMall.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseWebActivity;
import com.orhanobut.logger.Logger;

public class MemberActivity extends BaseWebActivity {
    /**
     * Read from the intent in initWebView; shouldOverrideUrlLoading compares each request's host
     * with the host of this URL.
     */
    private String url = "";
    /**
     * Used as the body text of every share.
     */
    String shareText = "我发现在示例商城消费，就能拿现金，快和我一起加入吧~";
    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        initWebView();
    }

    private void initWebView() {
        // onPageFinished dismisses this dialog.
        showLoadingDialog();
        webView = (WebView) findViewById(R.id.wv_webview_content);
        url = getIntent().getStringExtra("url");
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // setMixedContentMode exists only from API 21; on those versions, HTTP resources on an
            // HTTPS page are blocked.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Wide viewport together with overview mode makes the page fit the screen width.
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(false);
        // Passing true also clears disk files, so the page is fetched fresh.
        webView.clearCache(true);
        syncSessionCookie(url);
        // Added before loadUrl, so the bridge object is present on the first page load.
        webView.addJavascriptInterface(new JsBridge(), "melvibex");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only pages of the member page's own host load here, beside the app's bridge.
                return !TextUtils.equals(Uri.parse(url).getHost(), request.getUrl().getHost());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to the app log.
                Logger.d(consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Stays true for the back key, so the key counts as handled; other keys get the superclass
        // result.
        boolean r = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // webview不能后退时关闭当前activity
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                closeWithAnim();
            }
        } else {
            r = super.onKeyDown(keyCode, msg);
        }
        return r;
    }

    /**
     * The first argument, despite its name, is used as the link for both the title and the share.
     * platform picks the share target, for example "Wechat" or "WechatMoments".
     */
    private void share(String order_serial_num, String platform) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(platform);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("【免费福利】在这消费，就给现金奖励！");
        // titleUrl是标题的网络链接
        String shareUrl = order_serial_num;
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(shareText);
        // imageUrl是图片的网络路径
        oks.setImageUrl("https://cdn.shop.example/www/user.png");
        // 分享链接
        oks.setUrl(shareUrl);
        // 启动分享GUI
        oks.show(this);
    }

    class JsBridge {
        @JavascriptInterface
        public void finishPage() {
            MemberActivity.this.closeWithAnim();
        }

        @JavascriptInterface
        public void startPayWaitActivity(String order_serial_num, String payMoney) {
            Logger.d("order_serial_num: --> " + order_serial_num + " ==>payMoney: " + payMoney);
            Bundle bundle = new Bundle();
            bundle.putString("buyType", "buy_vip");
            // The order number and amount are passed through as the strings the page sent.
            bundle.putString("order_serial_num", order_serial_num);
            bundle.putString("payMoney", payMoney);
            pushActivityWithBundle(PayWaitActivity.class, bundle);
            // This screen is finished after the push, so back from the payment screen does not
            // return here.
            finish();
        }

        @JavascriptInterface
        public void shareWX(String order_serial_num) {
            MemberActivity.this.share(order_serial_num, "Wechat");
        }

        @JavascriptInterface
        public void shareMoment(String order_serial_num) {
            MemberActivity.this.share(order_serial_num, "WechatMoments");
        }

        @JavascriptInterface
        public void forgetPassword() {
            MemberActivity.this.pushActivity(ForgetPayPasswordActivity.class);
        }

    }
}
