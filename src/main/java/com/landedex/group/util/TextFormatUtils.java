/*
 * Styles TextView text and formats doubles for display.
 */
package com.landedex.group.util;

import android.graphics.Paint;
import android.widget.TextView;

import java.text.DecimalFormat;

public class TextFormatUtils {
    // 文字加删除线
    public static void strikeThrough(TextView textView) {
        textView.getPaint().setAntiAlias(true);
        // setFlags replaces the paint's flags, so any other flag, such as underline, is dropped.
        textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    // 格式化double：#0.#
    public static String formatOneDecimal(double d) {
        DecimalFormat decimalFormat = new DecimalFormat("#0.#");
        // Drops trailing zeros and keeps a leading zero: 3.0 gives 3, and 0.25 gives 0.2 under the
        // default half-even rounding.
        return decimalFormat.format(d);
    }

    public static String formatTwoDecimals(double d) {
        DecimalFormat decimalFormat = new DecimalFormat("#0.##");
        return decimalFormat.format(d);
    }
}
