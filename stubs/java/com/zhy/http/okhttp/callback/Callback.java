// Part of the okhttputils stand-in (see com.zhy.http.okhttp.OkHttpUtils): the result callback.
// onBefore runs on the calling thread; inProgress, onResponse and onError on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    public void onBefore(Request request) {
    }

    /**
     * @param progress share done, from 0 to 1
     * @param total    size in bytes, or -1 when the server does not say
     */
    public void inProgress(float progress, long total) {
    }

    /**
     * Turns a successful response into the result; runs on OkHttp's thread.
     */
    public abstract T parseResponse(Response response) throws Exception;

    public abstract void onResponse(T response);

    public abstract void onError(Call call, Exception e);
}
