/*
 * A fullscreen launch screen that shows a bundled splash page in a WebView, clears stored
 * registration, invite and location state, and tries to upload one saved crash log. After 2000 ms
 * it routes once. It goes to IntroductionActivity until the Introduction_show flag is set.
 * Otherwise it goes to MainActivity when no username is stored or gesture lock is off, and to
 * GesturePasswordActivity when a user is stored and gesture lock is on. The crash upload runs
 * apart from the timer, and the stored log is removed only after the server accepts it.
 */
package com.melvibex.YSMall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.util.CrashLogUtils;
import com.melvibex.YSMall.util.GestureUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.common.BaseWebActivity;
import com.melvibex.YSMall.constant.API;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class SplashActivity extends BaseWebActivity {
    private WebView webView;
    /**
     * Created with the activity on the main thread, so the delayed routing runs on that thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Clears any saved registration countdown and username so that a timer from an earlier run
        // does not carry over.
        resetRegisterState();

        API.clearInviteCode(this);
        API.clearLocationInfo(this);
        initWebView();
        //uploadPendingErrors()用于检查是否有崩溃日志,如果有,则向后台提交并清除日志
        uploadPendingErrors();

        // Routing waits 2000 ms whether or not the crash upload has finished; leaving the splash
        // first cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToNextPage();
            }
        }, 2000);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_webview_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 禁止保存表单
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        // 支持缩放
        webSettings.setSupportZoom(true);
        webView.clearCache(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl("file:///android_asset/src/splash.html");
    }

    private void goToNextPage() {
        // The default of false sends a fresh install to IntroductionActivity.
        if (PrefsHelper.getInstance(context).getBoolean("Introduction_show", false)) {
            if (TextUtils.isEmpty(PrefsHelper.getInstance(context).getString("username", ""))) {
                Intent i = new Intent();
                i.setClass(SplashActivity.this, MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else if (GestureUtils.isGestureOpen(this)) {
                Intent i = new Intent();
                i.putExtra("gesture_intent", "SplashIntent");
                i.setClass(SplashActivity.this, GesturePasswordActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                Intent i = new Intent();
                i.setClass(SplashActivity.this, MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else {
            Intent i = new Intent();
            i.setClass(SplashActivity.this, IntroductionActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        // Every branch ends here, so Back from the next screen does not reopen the splash.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler, including the
        // routing Runnable.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initStatusBar() {
        // Hides the status bar for the duration of the splash.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //恢复未在计时状态
    private void resetRegisterState() {
        PrefsHelper.getInstance(this).putLong("register_countdown_time", 0);
        PrefsHelper.getInstance(this).putString("register_username", "");
    }

    /**
     * Only the first entry returned by getCrashTimes is uploaded on each launch, and any others
     * wait for later launches. A null or empty list returns at once. The same entry serves as the
     * key for reading the log and as the error_time sent to the server.
     */
    private void uploadPendingErrors() {
        String[] errorList = CrashLogUtils.getCrashTimes(this);
        if (errorList == null || errorList.length <= 0) {
            return;
        }
        String crashFile = errorList[0];
        String crashContent = CrashLogUtils.getCrashLog(this, crashFile);

        try {
            uploadError(crashFile, crashContent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the crash together with the manufacturer, model, OS release, app versionName and crash
     * time. The username is added as u_ident only when one is stored.
     */
    private void uploadError(final String errorTime, String crashContent) throws PackageManager.NameNotFoundException {
        RequestParams params = new RequestParams("System@upError");
        Context context = this.context;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

        params.with("brands", Build.MANUFACTURER);
        params.with("system_model", Build.MODEL);
        params.with("system_version", Build.VERSION.RELEASE);
        params.with("app_version", packageInfo.versionName);
        params.with("error_time", errorTime);
        String username = PrefsHelper.getInstance(context).getString("username");
        if (!TextUtils.isEmpty(username)) {
            params.with("u_ident", username);
        }
        params.with("device_id", "");
        params.with("content", crashContent);
        OkGo.<String>post("https://api.mall.example/service.api")
                .tag(context)
                .upString(params.build(context))
                .execute(new JsonCallback<String>(context) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only an accepted upload deletes the log keyed by errorTime; any other
                        // outcome keeps it for the next launch.
                        if (parseResponse(response) != null) {
                            CrashLogUtils.removeCrashLog(SplashActivity.this, errorTime);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Failure is only passed on to JsonCallback, and the crash log is left in
                        // place.
                        super.onError(response);
                    }
                });
    }
}
