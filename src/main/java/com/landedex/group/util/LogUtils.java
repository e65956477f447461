/*
 * Writes long strings to the debug log in chunks of 3000 characters.
 */
package com.landedex.group.util;

import android.util.Log;

public class LogUtils {
    /**
     * 是否需要打印日志
     */
    private static boolean debug = true;

    public static void logLong(String TAG, String msg) {
        int BUFFER = 3000;
        if (msg.length() > BUFFER) {
            // Each chunk's tag gets its start offset appended. For example, 7000 characters log
            // under TAG0, TAG3000 and TAG6000, and the last chunk holds 1000 characters.
            for (int i = 0; i < msg.length(); i += BUFFER) {
                if (i + BUFFER < msg.length())
                    Log.d(TAG + i, msg.substring(i, i + BUFFER));
                else
                    Log.d(TAG + i, msg.substring(i, msg.length()));
            }
        } else {
            Log.d(TAG, msg);
        }
    }

}
