// Part of the okhttputils stand-in (see com.zhy.http.okhttp.OkHttpUtils): the response body as text.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseResponse(Response response) throws Exception {
        return response.body().string();
    }
}
