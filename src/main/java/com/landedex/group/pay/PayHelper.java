/*
 * Starts an Alipay payment on a new thread and returns the result string to the caller's Handler
 * as a Message carrying the caller's what code.
 */
package com.landedex.group.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

public class PayHelper {
    private static final String TAG = PayHelper.class.getSimpleName();

    public static void pay(final String orderInfo, final Context context, final Handler handler, final int what) {

        // For null or empty order info the method returns at once and no message is sent.
        if (TextUtils.isEmpty(orderInfo)) {

            return;
        }

        try {
            final Thread payThread = new Thread() {
                public void run() {

                    // context must be an Activity. The cast runs on the worker thread, outside the
                    // try block below.
                    PayTask aliPay = new PayTask((Activity) context);
                    String payResult = aliPay.pay(orderInfo, true);
                    Message message = new Message();
                    message.what = what;
                    message.obj = payResult;
                    // Reaches the handler's thread 100 ms later, with obj holding the raw result
                    // string.
                    handler.sendMessageDelayed(message, 100);
                }
            };
            payThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
