// Stand-in for OkGo 3's com.lzy.okgo.callback.AbsCallback: the callback a request reports to, on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {
    /** Turns the raw reply into the body; runs on OkHttp's thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    /** A failed call, a non-2xx reply or a failed conversion. */
    public void onError(Response<T> response) {
    }

    public void uploadProgress(Progress progress) {
    }
}
