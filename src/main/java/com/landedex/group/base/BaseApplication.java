/*
 * Sets up the process on start: it stores the application context for the static getAppContext,
 * notes a Handler and the thread id of the creating thread, and initialises the Baidu map SDK and
 * Fresco.
 */
package com.landedex.group.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;

public class BaseApplication extends Application {
	private static Context appContext;
	private static Handler mainHandler;
	private static int mainThreadId;


	@Override
	public void onCreate() {

		super.onCreate();

		appContext = this.getApplicationContext();

		// onCreate runs on the main thread, so this Handler posts to the main thread.
		mainHandler = new Handler();//new Handler(),跟当前线程的Looper,默认是主线程
		mainThreadId = android.os.Process.myTid();

		SDKInitializer.initialize(getApplicationContext());

        Fresco.initialize(this);

	}

	/**
	 * 返回全局Context对象
	 */
	public static Context getAppContext() {
		return appContext;
	}

}
