/*
 * Derives login state from saved preferences rather than from any in-memory session.
 */
package com.landedex.group.util;

import android.content.Context;
import android.text.TextUtils;

public class LoginUtils {
    // 用户是否登录
    public static boolean isLoggedIn(Context context) {
        // 是否有保存的用户信息，如果没有则即为未登录
        SharedPrefs prefs = new SharedPrefs(context);
        // user_name, user_phone and user_uid must all be non-empty, and any missing key reads as
        // the empty default.
        return !TextUtils.isEmpty(prefs.getString("user_name", "")) &&
                !TextUtils.isEmpty(prefs.getString("user_phone", "")) &&
                !TextUtils.isEmpty(prefs.getString("user_uid", ""));
    }

    public static void logout(Context context) {
        // 清除用户保存信息
        SharedPrefs prefs = new SharedPrefs(context);
        // Clears the whole preferences file, not just the three user keys.
        prefs.clear();
    }

}
