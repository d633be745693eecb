/*
 * Shows a web page inside the app, taking the URL from the "url" intent extra and the layout and
 * status bar style from the "layout_type" extra. initWebView sets up the WebView, adds a
 * JavaScript bridge, loads the URL and hooks page events. The loading dialog shown at the end of
 * onCreate is dismissed when a page finishes loading. Each page title the WebView receives becomes
 * the title bar text. The back key steps back through the WebView history before it closes the
 * screen.
 */
package com.melvibex.YSMall.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseWebActivity;
import com.melvibex.YSMall.util.StatusBarHelper;
import com.orhanobut.logger.Logger;

/**
 * Description
 * Used 网页便利
 */
public class APPwebActivity extends BaseWebActivity {


    private int layoutType = 0;
    WebView webView;
    private String url="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutType = getIntent().getIntExtra("layout_type",0);
        if(0 == layoutType){
            setContentView(R.layout.activity_app_web);
            StatusBarHelper.setColor(this,getResources().getColor(R.color.colorPrimary), 51);
        }else if(1 == layoutType){
            setContentView(R.layout.activity_app_web_no_title);
            StatusBarHelper.setStatusBar(this,null);
        }
        // This is a separate if, not an else-if. A value of 2 matches neither earlier branch, so
        // only this block sets its layout, while 0 and 1 never reach it.
        if(2 == layoutType){
            setContentView(R.layout.activity_web_no_titlebar);
            StatusBarHelper.setColor(this,getResources().getColor(R.color.colorPrimary), 51);
        }


        initWebView();
        showLoadingDialog();
    }

    /**
     * Left empty because onCreate already styles the status bar to match the layout type it chose.
     */
    @Override
    protected void initStatusBar() {
        //do nothing

    }

    private void initWebView() {

        webView = findViewById(R.id.wv_webview_content);

        url = getIntent().getStringExtra("url");
        Logger.d("url: "+url);

        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        //HTTPS HTTP 两种都有就开这个
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(true); //支持缩放，默认为true。
        //清除缓存
        webView.clearCache(true);


        webView.addJavascriptInterface(new JsInterface(), "melvibex");
        webView.loadUrl(url);


        // Returning false lets the WebView load every clicked link itself. Navigation therefore
        // stays on this screen and builds the history that onKeyDown walks back through.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Pairs with the showLoadingDialog call at the end of onCreate, so the dialog
                // stays up until the first page load completes.
                dismissLoadingDialog();
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);

                // The page's own title drives the title bar, with empty right-hand text, so the
                // title changes as the user navigates.
                initTitleBar(s,"");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key is always consumed (result true). It goes back one page while history
        // exists and closes the screen otherwise.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }else {
                closeWithAnim();
            }
            result = true;
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Registered under the JavaScript name "melvibex", so page script can call
     * melvibex.finishPage() to close this screen with its exit animation. Only methods annotated
     * with JavascriptInterface are reachable from the page.
     */
    class JsInterface{
        @JavascriptInterface
        public void finishPage() {
            closeWithAnim();
        }
    }
}
