// Stand-in for the zxing Android library's result step: sorts the decoded text into its kind (URL, text,
// contact...) with zxing core's parser.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ScanResultParser {

    public static ParsedResult parse(Activity activity, Result result) {
        return ResultParser.parseResult(result);
    }
}
