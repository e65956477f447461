// Part of the xUtils stand-in (see com.lidroid.xutils.HttpUtils): a running download.
package com.lidroid.xutils.http;

import okhttp3.Call;

public class HttpHandler<T> {

    private final Call call;

    public HttpHandler(Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
