package com.melvibex.YSMall.common;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.okgo.OkGo;
import com.melvibex.YSMall.activity.CrashActivity;
import com.melvibex.YSMall.location.LocationHelper;
import com.melvibex.YSMall.util.CrashLogUtils;
import com.melvibex.YSMall.util.ImagePickerLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's Application: sets up the log, the image loaders, the HTTP client and the crash
 * handler, and holds the one LocationHelper.
 */
public class WApplication extends Application {
    private LocationHelper locationHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Logger keeps its adapters in a static list, so a new Application in the same process
        // (as each Robolectric test makes) replaces the adapter rather than adding a second.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        OkGo.getInstance().init(this).setOkHttpClient(buildHttpClient());
        ImagePicker.getInstance().setImageLoader(new ImagePickerLoader());
        // A crash is saved as a log and CrashActivity (which uploads it) is opened in a new task.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            CrashLogUtils.saveCrashLog(this, e);
            startActivity(new Intent(this, CrashActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            android.os.Process.killProcess(android.os.Process.myPid());
        });
    }

    /**
     * With the system property ysmall.server set (e.g. http://127.0.0.1:8123), every request goes
     * to that server's scheme, host and port, keeping its own path and query.
     */
    private OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read on each request, so a server set after the start is used too.
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl target = HttpUrl.parse(System.getProperty("ysmall.server", ""));
            if (target == null) {
                return chain.proceed(request);
            }
            HttpUrl url = request.url().newBuilder().scheme(target.scheme())
                    .host(target.host()).port(target.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        });
        return builder.build();
    }

    public synchronized LocationHelper getLocationHelper() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
        }
        return locationHelper;
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            return new PackageInfo();
        }
    }

    /**
     * The version code, as the update check sends it.
     */
    public String getVersionNo() {
        return String.valueOf(packageInfo().versionCode);
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }
}
