/*
 * Static helpers for UI and input handling that share no state except one cached Toast. All of
 * them resolve resources through the application context from BaseApplication rather than an
 * Activity. loadHtmlContent passes its content through wrapHtml before loading it.
 */
package com.landedex.group.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.landedex.group.base.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {
    public static Context getAppContext() {
        return BaseApplication.getAppContext();
    }

    // DP单位转换
    public static int dpToPx(float dp) {
        float density = getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 150dp at density 2.75 gives 412.5 +
        // 0.5 = 413 px.
        return (int) (dp * density + 0.5f);
    }

    // inflate view
    public static View inflateView(int layoutId) {
        return View.inflate(getAppContext(), layoutId, null);
    }

    /**
     * Shared by every showToast call, so a new message replaces the current text instead of
     * queueing another toast.
     */
    private static Toast toast;

    // 土司
    public static void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getAppContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    // 手机号码
    public static boolean isPhoneNumber(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }
        // Accepts exactly 11 digits, starting with 1, with a second digit of 0, 3, 4, 5, 7 or 8.
        // 13812345678 passes, while 16812345678 and 1381234567 fail.
        return phoneNum.matches("^1[034578][0-9]{9}$");
    }

    // 密码
    public static boolean isValidPassword(String pwd) {
        // Requires 6 to 20 characters, all ASCII letters or digits, and an empty or null value
        // fails before the regex runs.
        return !TextUtils.isEmpty(pwd) && pwd.length() >= 6 && pwd.length() <= 20 && pwd.matches("^[0-9a-zA-Z]*$");
    }

    // 加载html内容
    public static void loadHtmlContent(WebView webView, String content) {
        WebSettings settings = webView.getSettings();
        // API 19 and above get TEXT_AUTOSIZING, and older versions fall back to SINGLE_COLUMN.
        if (Build.VERSION.SDK_INT >= 19) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        settings.setJavaScriptEnabled(false);
        webView.loadDataWithBaseURL(null, wrapHtml(content), "text/html", "utf-8", null);
    }

    // 将html内容包装成html文档
    private static String wrapHtml(String content) {
        // Images are capped at the view width, and tables stretch to full width up to 720px,
        // centred, with 14px text.
        return "<html><head><style>img{max-width: 100%; width:auto; height: auto;}table{border-collapse:collapse!important;width: 100%!important;max-width: 720px!important;margin: 0 auto!important; font-size: 14px!important;color:#333!important;}</style></head><body>" + content + "</body></html>";
    }

    // 格式化日期：yyyy/MM/dd
    public static String formatDateSlash(long time) {
        String format = "yyyy/MM/dd";
        // Uses the default locale and time zone, so the same millis can print a different date on
        // another device.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(time));
    }

    // 格式化时间
    public static String formatDateTime(long time) {
        String format = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(time));
    }

    // 隐藏手机号码中间四位数字，非11位返回空字符串
    public static String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone)) return "";
        if (phone.length() == 11) {
            // The first substring keeps 11 - 8 = 3 characters, so 13812345678 becomes 138****5678.
            return phone.substring(0, phone.length() - phone.substring(3).length()) + "****" + phone.substring(7);
        } else {
            return "";
        }
    }
}
