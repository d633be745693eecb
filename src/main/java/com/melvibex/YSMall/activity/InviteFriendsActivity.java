/*
 * Shows a web page in a WebView with JavaScript enabled and exposes a bridge object to it, through
 * which the page can close this screen or start a share to one of two platforms with a link it
 * supplies. A share goes through OnekeyShare with a fixed title, text and image. Only a completed
 * share does anything further: it calls showCoupons, which posts a coupon request and opens a
 * CouponDialog when the first returned activity holds at least one coupon. The couponDialog field
 * keeps the last dialog, so no new request is made while it is on screen. The back key walks the
 * WebView history before closing the screen.
 */
package com.melvibex.YSMall.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.util.JsonUtils;
import com.melvibex.YSMall.bean.ActivityCoupon;
import com.melvibex.YSMall.bean.Coupon;
import com.melvibex.YSMall.common.BaseWebActivity;
import com.melvibex.YSMall.widget.CouponDialog;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the invite-friends web page, lets the page call native code through the "melvibex" bridge,
 * and asks the server for event coupons after a successful share.
 */
public class InviteFriendsActivity extends BaseWebActivity {
    /**
     * Last dialog opened by showCoupons; it stays null until a response with coupons arrives, and
     * while it is showing, further coupon requests are skipped.
     */
    private CouponDialog couponDialog;
    private String url = "";
    /**
     * Body text used by every share, whichever bridge method started it.
     */
    String shareText = "我发现在乐购优品消费，就能拿现金，快和我一起加入吧~";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        initViews();
        initWebView();
    }

    private void initViews() {
        initTitleBar("邀请好友","");
    }

    WebView webView;
    //初始化webview控件以及设置和监听
    private void initWebView(){
        // The loading dialog is shown before the page starts loading and is closed only in
        // onPageFinished.
        showLoadingDialog();
        webView = (WebView) findViewById(R.id.wv_webview_content);
        url="https://uapi.shop.example/inviteFriend.html#/";
        WebSettings wSet = webView.getSettings();
        wSet.setJavaScriptEnabled(true);// 让WebView支持可以执行Javascript
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许加载http图片等被动混合内容，不加载http脚本
            wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setSupportZoom(true); // 支持缩放
        wSet.setBuiltInZoomControls(false);
        // The cache is cleared each time the screen opens, and syncSessionCookie runs before
        // loadUrl so that whatever it sets applies to the first request.
        webView.clearCache(true);
        syncSessionCookie(url);
        // Pages reach the bridge as window.melvibex, and the method names in JavascriptBridge form
        // the JavaScript API.
        webView.addJavascriptInterface(new JavascriptBridge(),"melvibex");
        webView.loadUrl(url);

        //设置Web视图
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every link loading inside this WebView instead of handing
                // it to another app.
                return false;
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
                // Page console output goes to Logger; returning true marks the message as handled.
                Logger.d(consoleMessage.message());
                return true;
            }
        });

    }

    // 通过ShareSDK分享到指定平台，分享成功后领取优惠券
    private void share(String shareUrl,String type) {
        OnekeyShare oks = new OnekeyShare();
        // With a platform set, OnekeyShare shares straight to that platform instead of offering a
        // choice.
        oks.setPlatform(type);
        oks.disableSSOWhenAuthorize();
        oks.setTitle("【免费福利】在这消费，就给现金奖励！");
        oks.setTitleUrl(shareUrl);
        oks.setText(shareText);
        oks.setImageUrl("https://static.shop.example/www/user.png");
        oks.setUrl(shareUrl);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                showCoupons();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });

        // 启动分享GUI
        oks.show(this);
    }

    //监听按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ret starts true so that a handled back press is reported as consumed, while other keys
        // take the base class result.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://如果返回的事件时后退键
                // Back steps through the page history first; only when there is none left, or
                // there is no WebView, does the screen close.
                if (webView!=null&&webView.canGoBack()) {
                    webView.goBack();//返回上一个页面
                } else {
                    closeWithAnim();//退出Activity
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }


    class JavascriptBridge {
        //关闭客户端打开的webview页面
        @JavascriptInterface
        public void finishPage() {
            closeWithAnim();
        }

        //微信好友分享
        @JavascriptInterface
        public void shareWX(String url) {
            // The page supplies the link, and share uses it as both the title link and the shared
            // URL.
            share(url,"Wechat");
        }

        //微信朋友圈分享
        @JavascriptInterface
        public void shareMoment(String url) {
            share(url,"WechatMoments");

        }
    }

    // 请求活动优惠券，有可领取的优惠券时弹窗显示
    private void showCoupons() {
        // Skipped while a coupon dialog is on screen, so repeated shares don't stack dialogs; once
        // it is dismissed, the next share asks again.
        if (couponDialog == null||!couponDialog.isShowing()){
            RequestParams params = new RequestParams("Coupon@eventActive");
            params.with("event_id", "2");
            // Tagging with this activity lets OkGo cancel the request by tag.
            OkGo.<String>post("https://uapi.shop.example/ys.api")
                    .tag(this)
                    .upString(params.build(context))
                    .execute(new JsonCallback<String>(context) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            JSONObject object = parseResponse(response);
                            if (object != null) {
                                JSONArray array = object.optJSONArray("data");
                                // A dialog appears only when data is a non-empty array whose first
                                // entry has at least one coupon, and the whole list is then passed
                                // to CouponDialog; for example, if the first of two activities has
                                // no coupons, nothing is shown even when the second has some.
                                if (array != null && array.length()>0) {
                                    ArrayList<ActivityCoupon> couponList = (ArrayList<ActivityCoupon>) JsonUtils.fromJsonArray(array,ActivityCoupon.class);
                                    if (null!=couponList&&couponList.size()>0){
                                        ArrayList<Coupon> couponArrayList =couponList.get(0).getCoupons();
                                        if (null!=couponArrayList&&couponArrayList.size()>0){
                                            couponDialog=new CouponDialog(context,couponList);
                                            couponDialog.show();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // There is no retry, so a failed request is not repeated until the
                            // next completed share calls showCoupons again.
                            super.onError(response);
                            dismissLoadingDialog();
                        }
                    });
        }
    }

}
