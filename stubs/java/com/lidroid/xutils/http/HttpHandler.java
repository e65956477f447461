// Part of the xUtils stand-in (see com.lidroid.xutils.HttpUtils): a running download.
package com.lidroid.xutils.http;

import com.zhy.http.okhttp.OkHttpUtils;

public class HttpHandler<T> {

    private final Object tag;

    public HttpHandler(Object tag) {
        this.tag = tag;
    }

    public void cancel() {
        OkHttpUtils.getInstance().cancelTag(tag);
    }
}
