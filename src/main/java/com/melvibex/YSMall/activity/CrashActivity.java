/*
 * Crash screen that, when created, uploads the first crash log CrashLogUtils reports, together
 * with device and app details, to the gateway. It deletes that local log only after the server
 * returns data. Both buttons end in restartApp, which schedules a relaunch through AlarmManager
 * and then kills the process. The report button only shows a thanks dialog whose OK restarts; the
 * upload itself starts from initViews.
 */
package com.melvibex.YSMall.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvibex.YSMall.R;
import com.melvibex.YSMall.common.BaseActivity;
import com.melvibex.YSMall.util.CrashLogUtils;
import com.melvibex.YSMall.util.PrefsHelper;
import com.melvibex.YSMall.widget.TipsDialog;
import com.melvibex.frame.callback.JsonCallback;
import com.melvibex.frame.http.request.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import org.json.JSONObject;

public class CrashActivity extends BaseActivity implements View.OnClickListener {

    private TextView restartView, errorReportingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);
        initViews();
    }

    private void initViews() {
        restartView = (TextView) findViewById(R.id.tv_restart);
        errorReportingView = (TextView) findViewById(R.id.tv_error_reporting);
        restartView.setOnClickListener(this);
        errorReportingView.setOnClickListener(this);

        // Only times[0] is sent each time this screen opens. Any other logs stay on disk.
        String[] times = CrashLogUtils.getCrashTimes(this);
        if (times != null && times.length > 0) {
            String t = times[0];
            String error = CrashLogUtils.getCrashLog(CrashActivity.this, t);
            try {
                // If getPackageInfo throws for this package, the exception is only printed and
                // nothing is uploaded; the log stays.
                uploadError(t, error);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_error_reporting:
                // This button sends no request of its own. The upload began when the screen was
                // created, and this only confirms it and offers a restart.
                TipsDialog dialog = new TipsDialog(this, "反馈成功，非常感谢", "重启系统", new TipsDialog.OnButtonListener() {
                    @Override
                    public void ok() {
                        restartApp();
                    }
                });
                dialog.show();
                break;
            case R.id.tv_restart:
                restartApp();
                break;
        }
    }

    //上传错误信息
    private void uploadError(final String time, String errorLog) throws PackageManager.NameNotFoundException {
        RequestParams params = new RequestParams("System@upError");
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        params.with("brands",Build.MANUFACTURER);
        params.with("system_model",Build.MODEL);
        params.with("system_version",Build.VERSION.RELEASE);
        params.with("app_version",info.versionName);
        params.with("error_time",time);

        // u_ident is added only when a non-empty username has been saved, so logged-out crashes
        // are sent without it.
        String username = PrefsHelper.getInstance(context).getString("username");
        if (!TextUtils.isEmpty(username)) {
            params.with("u_ident",username);
        }
        params.with("device_id","");
        params.with("content",errorLog);

        PostRequest<String> request = OkGo.<String>post("https://api.mall.example/gateway.api")
                .tag(context)
                .upString(params.build(context));
        request.execute(new JsonCallback<String>(context) {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject data = parseResponse(response);
                if (data != null) {
                    // The log for this crash time is removed only when parseResponse yields data.
                    // On a failed reply or onError it stays for a later upload.
                    CrashLogUtils.removeCrashLog(CrashActivity.this, time);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    // Schedule a relaunch shortly after the process exits
    private void restartApp() {
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // FLAG_ONE_SHOT lets this pending intent launch the app only once.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mStartActivity, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time 200 ms from now and does not wake the device. The alarm is
        // registered before exit, so it outlives this process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent);
        // Ending the process also drops any upload still in flight, and that log then remains on
        // disk.
        System.exit(0);
    }
}
