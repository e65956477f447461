// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer): the app shows no
// map, so there is nothing to set up beyond keeping the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
