// Stand-in for the zxing Android library's inactivity timer (com.google.zxing.client.android.decode.d,
// the obfuscated name CaptureActivity calls): finishes the scan screen after five minutes without
// a decode while it is resumed.
package com.google.zxing.client.android.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class d {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public d(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    /** onActivity: the countdown starts again. */
    public void a() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    /** onPause */
    public void b() {
        handler.removeCallbacks(finishTask);
    }

    /** onResume */
    public void c() {
        a();
    }

    /** shutdown */
    public void d() {
        handler.removeCallbacks(finishTask);
    }
}
