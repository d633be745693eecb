/*
 * Hosts an HTML signature pad from the app's assets in a WebView and turns the signature it
 * returns into a bitmap for the next screen. The page calls back through the object registered as
 * "android", and its alerts are shown as native dialogs. fetchHandWrittingPNG either cancels or
 * decodes the base64 text after the first comma of the data string, halves large images, and
 * passes the result to finishWithSignature. That method either opens SignCheckActivity with the
 * bitmap and the b_id extra, or finishes as cancelled.
 */
package com.melvibex.YSMall.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvibex.YSMall.R;

public class HandWrittingActivity extends Activity {

    /**
     * Read from the starting intent's b_id extra and forwarded as the b_id extra of the next
     * screen.
     */
    private String businessId = "";
    public static final Double RATIO = 0.56;
    public static final String TAG = HandWrittingActivity.class.toString();

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cfca_html5_activity);

        businessId = getIntent().getStringExtra("b_id");

        WebView web = findViewById(R.id.html5);

        WebSettings webSettings = web.getSettings();

        webSettings.setAllowFileAccess(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript must be on for the page to reach the bridge registered below.
        webSettings.setJavaScriptEnabled(true);

        // html 页面 Alert 的显示
        web.setWebChromeClient(new AlertWebChromeClient());
        // html 页面的跳转
        web.setWebViewClient(new UrlWebViewClient());
        // 提供给 html 中的 javascript 调用的对象
        web.addJavascriptInterface(new HandWrittingJsBridge(), "android");
        // 加载的页面： 在 assets 包下的相对路径
        web.loadUrl("file:///android_asset/cfca/handwrite.html");
    }

    /**
     * 返回的时候不执行finish同时不退出
     */
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // Every key, not only back, is reported as handled, so none reaches the default handling.
        return true;
    }

    /**
     * 拦截 html中的手写数据保存
     */
    private class HandWrittingJsBridge {

       @JavascriptInterface
        public void fetchHandWrittingPNG(String data,String b_id,int isClose) {
            // 0 cancels at once; 1 goes on only with non-empty data holding at least one comma;
            // any other value does nothing.
            switch (isClose)
            {
                case 0:
                    finishWithSignature(null, b_id);
                    break;
                case 1:
                    if (data != null && data.length() > 0) {
                        String[] pngbyte = data.split(","); // split PNG Data
                        if (pngbyte.length > 1) {

                            // Bridge calls arrive off the main thread, so decoding and leaving the
                            // screen are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Equal 72 densities make the scale ratio 1, so decoding keeps
                                    // the PNG's own pixel size.
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inTargetDensity = 72;
                                    opts.inDensity = 72;
                                    opts.inScaled = true;
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(Base64.decode(pngbyte[1], Base64.DEFAULT),
                                            0,
                                            Base64.decode(pngbyte[1], Base64.DEFAULT).length,
                                            opts);

                                    // Either side above 150 px halves both sides, e.g. 600x200
                                    // becomes 300x100; an image of 150x150 or smaller is kept as
                                    // is.
                                    if (bitmap.getWidth() > 150 || bitmap.getHeight() > 150)
                                    {
                                        Matrix matrix = new Matrix();
                                        matrix.postScale(0.5f,0.5f); //长和宽放大缩小的比例
                                        bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                                    }

                                    finishWithSignature(bitmap, b_id);
                                }
                            });

                        }
                    }
                    break;
            }
        }
    }

    /**
     * 处理手写数据
     * 
     * @param handWrittingData 手写数据
     * @param contractId 签名ID
     */
    private void finishWithSignature(Bitmap handWrittingData, String contractId) {
        // A missing bitmap or empty id finishes with RESULT_CANCELED and no data.
        if (handWrittingData == null || contractId == null || contractId.equals("")) {
            setResult(RESULT_CANCELED, null);
            finish();
        } else {
            // A Bitmap is Parcelable, so it travels as an Intent extra; this branch starts
            // SignCheckActivity rather than setting a result.
            Intent intent = new Intent();
            intent.putExtra("Handwrite_PNGData", handWrittingData);
            intent.putExtra("b_id",businessId);
            intent.setClass(HandWrittingActivity.this, SignCheckActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 点击超链接时跳转事件响应
     */
    private class UrlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView instead of being handed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    /**
     * 实现 alert 弹框
     */
    private class AlertWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Each page alert becomes a dialog that cannot be cancelled; result.confirm() on OK
            // releases the page's waiting alert call, and returning true stops the WebView from
            // showing its own.
            AlertDialog.Builder b = new AlertDialog.Builder(HandWrittingActivity.this).setTitle("警告").setMessage(message)
                    .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            b.setCancelable(false);
            b.create();
            b.show();

            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return true;
        }
    }

}
