// Stand-in for the zxing Android library's inactivity timer: finishes the scan screen after five minutes without
// a decode while it is resumed.
package com.google.zxing.client.android.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    /** The countdown starts again. */
    public void onActivity() {
        handler.removeCallbacks(finishTask);
        // The countdown runs whether or not the device is charging; zxing's timer only counts down
        // while the device runs on battery.
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void onPause() {
        handler.removeCallbacks(finishTask);
    }

    public void onResume() {
        onActivity();
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
