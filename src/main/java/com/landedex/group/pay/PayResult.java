/*
 * Pulls resultStatus out of the raw payment result string and keeps nothing else.
 */
package com.landedex.group.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果: the result string is "resultStatus={...};memo={...};result={...}".
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        // Null or empty input leaves resultStatus null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                // Cuts from just after the opening brace to the last closing brace, so
                // resultStatus={abc} yields abc.
                resultStatus = part.substring("resultStatus={".length(), part.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
