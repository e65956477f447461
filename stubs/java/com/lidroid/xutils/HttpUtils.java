// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), which no registry serves: only the file
// download the app calls, handed on to real OkHttp 3, with the callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Downloads url into the file at target. onStart runs at once on the calling thread; onLoading,
     * then onSuccess (with the file) or onFailure, on the main thread. After cancel, none of them.
     */
    public HttpHandler<File> download(String url, final String target, final RequestCallBack<File> callback) {
        final Call call = client.newCall(new Request.Builder().url(url).build());
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callback.onStart();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(new IOException("HTTP " + response.code()));
                        return;
                    }
                    final File file = new File(target);
                    final long total = response.body().contentLength();
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            current += len;
                            final long done = current;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoading(total, done, false);
                                }
                            });
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (IOException e) {
                    fail(e);
                } finally {
                    response.close();
                }
            }

            private void fail(final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new HttpException(e), e.getMessage());
                    }
                });
            }

            private void post(final Runnable step) {
                if (call.isCanceled()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled()) {
                            step.run();
                        }
                    }
                });
            }
        });
        return new HttpHandler<File>(call);
    }
}
