// Stand-in for the zxing Android library's result step (com.google.zxing.client.android.c.c, the
// obfuscated name CaptureActivity calls): sorts the decoded text into its kind (URL, text,
// contact...) with zxing core's parser.
package com.google.zxing.client.android.c;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class c {

    public static ParsedResult a(Activity activity, Result result) {
        return ResultParser.parseResult(result);
    }
}
