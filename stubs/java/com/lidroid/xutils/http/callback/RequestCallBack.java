// Part of the xUtils stand-in (see com.lidroid.xutils.HttpUtils): the callback of a request.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /**
     * @param total   size in bytes, or -1 when the server does not say
     * @param current bytes received so far
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
