// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): pay and share go through the WeChat
// app, which is not here. The IWXAPI it makes answers false (WeChat not reached, nothing paid or
// shared); only a test's own call to setAnswerForTests may set another answer.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static volatile boolean answer;

    /**
     * For tests only: what registerApp and sendReq answer from now on.
     */
    public static void setAnswerForTests(boolean value) {
        answer = value;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return answer;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // req is never read or checked, and WeChat is not opened; the SDK's sendReq checks
                // the request's arguments first and answers false when they fail.
                return answer;
            }
        };
    }
}
