// Part of the okhttputils stand-in (see com.zhy.http.okhttp.OkHttpUtils): the builder behind
// OkHttpUtils.get() and OkHttpUtils.post().
package com.zhy.http.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class RequestBuilder {

    private final boolean post;
    private Object tag;
    private String url;
    private Map<String, String> params;

    public RequestBuilder(boolean post) {
        this.post = post;
    }

    public RequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Form fields of a POST.
     */
    public RequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        // For a GET, params are dropped: okhttputils' GET builder appends them to the URL as a
        // query string, while this builder only puts them in the form body of a POST.
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            builder.post(form.build());
        }
        return new RequestCall(builder.build());
    }
}
