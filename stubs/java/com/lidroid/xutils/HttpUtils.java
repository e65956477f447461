// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), which no registry serves: only the file
// download the app calls, handed on to the okhttputils stand-in (real OkHttp 3), with the
// callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class HttpUtils {

    /**
     * Downloads url into the file at target. onStart runs at once on the calling thread; onLoading,
     * then onSuccess (with the file) or onFailure, on the main thread. After cancel, none of them.
     */
    public HttpHandler<File> download(String url, String target, final RequestCallBack<File> callback) {
        File file = new File(target);
        Object tag = new Object();
        callback.onStart();
        OkHttpUtils.get().tag(tag).url(url).build().execute(new FileCallBack(file.getParent(), file.getName()) {
            @Override
            public void inProgress(float progress, long total) {
                callback.onLoading(total, (long) (progress * total), false);
            }

            @Override
            public void onResponse(File response) {
                callback.onSuccess(new ResponseInfo<File>(response));
            }

            @Override
            public void onError(Call call, Exception e) {
                callback.onFailure(new HttpException(e), e.getMessage());
            }
        });
        return new HttpHandler<File>(tag);
    }
}
