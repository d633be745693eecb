/*
 * Network side of the update module. GET and download share enqueue, which runs the call on OkGo's
 * OkHttpClient and hands the body to a Stream on OkHttp's thread. Failures, including non-2xx
 * codes, are reported on the main thread through the Handler. Form posts go through OkGo with the
 * reply read as a string. Results and progress of GET and download are posted to the main thread
 * in the order they are produced.
 */
package com.melvibex.YSMall.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.melvibex.frame.update.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * 更新模块的网络实现：表单请求走 OkGo，GET 和下载走 OkGo 的 OkHttpClient，回调切回主线程
 */
public class HttpClientImpl implements HttpManager {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public HttpClientImpl(Context context) {
        this.context = context;
    }

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callback) {
        // Params are appended to any query the URL already has, encoded by OkHttp: ".../check?a=1"
        // with {v=2} becomes ".../check?a=1&v=2". An unparsable URL throws here, before any call
        // is made.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        enqueue(builder.build(), new Stream() {
            @Override
            public void read(ResponseBody body) throws IOException {
                // The body is read fully on the OkHttp thread; only the finished string crosses to
                // the main thread.
                final String text = body.string();
                main.post(() -> callback.onResponse(text));
            }

            @Override
            public void fail(String error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callback) {
        PostRequest<String> request = OkGo.<String>post(url).tag(context);
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Each entry becomes a form field of the POST.
            request.params(e.getKey(), e.getValue());
        }
        request.execute(new AbsCallback<String>() {
            @Override
            public String convertResponse(okhttp3.Response response) throws Throwable {
                return response.body().string();
            }

            @Override
            public void onSuccess(Response<String> response) {
                callback.onResponse(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                // Gives the exception's toString, or "null" when the response carries none.
                callback.onError(String.valueOf(response.getException()));
            }
        });
    }

    @Override
    public void download(String url, final String path, final String fileName, final FileCallback callback) {
        enqueue(HttpUrl.get(url), new Stream() {
            @Override
            public void read(ResponseBody body) throws IOException {
                final File file = new File(path, fileName);
                // contentLength is -1 when the length is unknown, so progress stays 0 and only one
                // progress report is posted.
                final long total = body.contentLength();
                long done = 0;
                int percent = -1;
                byte[] buf = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // Example: with total 100000, a read taking done from 8192 to 16384 moves
                        // percent from 8 to 16 and gives one report; reads within the same whole
                        // percent give none.
                        final float progress = total > 0 ? (float) done / total : 0;
                        if ((int) (progress * 100) != percent) {   // 每变化 1% 报一次
                            percent = (int) (progress * 100);
                            main.post(() -> callback.onProgress(progress, total));
                        }
                    }
                }
                // Posted after the streams close and after every progress post, so the file is
                // complete when the callback sees it.
                main.post(() -> callback.onResponse(file));
            }

            @Override
            public void fail(String error) {
                callback.onError(error);
            }
        });
    }

    private interface Stream {
        void read(ResponseBody body) throws IOException;   // 在 OkHttp 线程读取回复
        void fail(String error);                           // 在主线程
    }

    /** 经 OkGo 的 OkHttpClient 发 GET，服务器地址的设置因此同样生效 */
    private void enqueue(HttpUrl url, final Stream stream) {
        OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build())
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        main.post(() -> stream.fail(String.valueOf(e)));
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) {
                        try (ResponseBody body = response.body()) {
                            // A non-2xx reply becomes an IOException, so fail gets for example
                            // "java.io.IOException: HTTP 404", and the body is closed unread.
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code());
                            }
                            stream.read(body);
                        } catch (IOException e) {
                            // Read and write errors take the same path, so fail runs on the main
                            // thread and onResponse is never posted for that call.
                            onFailure(call, e);
                        }
                    }
                });
    }
}
