// Part of the okhttputils stand-in (see com.zhy.http.okhttp.OkHttpUtils): saves the response body
// to dir/name, reporting progress as a 0..1 fraction; the result is the saved file.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Called as parseResponse on OkHttp's thread, this copies the body in 8 KB chunks and posts each
 * progress step to the main looper; when the server gives no length (or zero), no progress is
 * posted at all.
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        byte[] buffer = new byte[8192];
        long sum = 0;
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sum += len;
                if (total > 0) {
                    final float progress = sum * 1.0f / total;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress, total);
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
