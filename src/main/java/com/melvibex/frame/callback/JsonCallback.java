package com.melvibex.frame.callback;

import android.content.Context;
import android.util.Log;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

/**
 * The callback of the app's server calls: the reply body is handed on as a String, which the
 * callers unwrap themselves (BaseActivity.parseResponse). A failure is logged here; callers add
 * their own handling after super.onError.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    public JsonCallback(Context context) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        return (T) response.body().string();
    }

    @Override
    public void onError(Response<T> response) {
        Log.w("JsonCallback", "request failed", response.getException());
    }
}
