// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask): paying goes through Alipay,
// which is not here, so pay() answers unpaid: resultStatus 6001 (cancelled). Only a test's own call
// to setResultStatusForTests may set another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String resultStatus = "6001";

    /**
     * For tests only: the resultStatus pay() answers from now on.
     */
    public static void setResultStatusForTests(String status) {
        resultStatus = status;
    }

    /**
     * The activity is ignored here; the SDK uses it to open its pay page.
     */
    public PayTask(Activity activity) {
    }

    /**
     * @return "resultStatus={...};memo={...};result={...}"
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        String status = resultStatus;
        String memo = "9000".equals(status) ? "" : "Alipay is not available";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
