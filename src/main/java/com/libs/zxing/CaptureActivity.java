/*
 * Barcode scanning screen built on the zxing camera and decode classes. onResume makes a new
 * CameraManager and opens the camera in one of two ways: at once if the preview surface still
 * exists, or later in surfaceCreated. initCamera opens the driver and starts a
 * CaptureActivityHandler. onPause stops that handler and closes the camera. hasSurface, kept up to
 * date by the surface callbacks, decides which path the next resume takes. handleDecode receives
 * each decoded Result, and the volume keys switch the torch.
 */
package com.libs.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.decode.BeepManager;
import com.google.zxing.client.android.decode.CaptureActivityHandler;
import com.google.zxing.client.android.decode.InactivityTimer;
import com.google.zxing.client.android.decode.ViewfinderView;
import com.google.zxing.client.android.result.ScanResultParser;
import com.landedex.group.R;

import java.io.IOException;
import java.util.Collection;

public final class CaptureActivity extends Activity implements
		SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * A new instance is made on each onResume and its driver is closed in onPause.
	 */
	private CameraManager cameraManager;
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True from surfaceCreated until surfaceDestroyed; onResume reads it to decide whether to open
	 * the camera itself.
	 */
	private boolean hasSurface;
	private Collection<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;

	private Result lastResult;

	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake while the preview is running.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.capture);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);

		initState();

	}

	private void initState() {

	}

	@Override
	protected void onResume() {

		super.onResume();

		cameraManager = new CameraManager(getApplication());

		viewfinderView = findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);

		// Cleared so that initCamera builds a new CaptureActivityHandler for this resume.
		handler = null;

		SurfaceView surfaceView = findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// activity在paust时但不会stop,surface仍旧存在，surfaceCreated()不会调用，
			// 因而在这里调用initCamera()
			initCamera(surfaceHolder);
		} else {
			// 重置callback，等待surfaceCreated()来初始化camera
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		beepManager.updatePrefs();

		inactivityTimer.onResume();

	}

	@Override
	protected void onPause() {

		// The handler is stopped and cleared before the driver closes; the next onResume makes a
		// new one through initCamera.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}

		inactivityTimer.onPause();

		cameraManager.closeDriver();

		// With no surface, the callback added in onResume is removed, so a surfaceCreated arriving
		// while paused cannot open the camera.
		if (!hasSurface) {
			SurfaceView surfaceView = findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys whose cases leave res untouched return true, which consumes them.
		boolean res = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			res = super.onKeyDown(keyCode, event);
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
			// 扫描中开启闪光灯
			
			cameraManager.setTorch(true);
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// 扫描中关闭闪光灯
			
			cameraManager.setTorch(false);
			break;

		// CAMERA falls through to FOCUS. Both return true and do nothing else, so the system takes
		// no action on them.
		case KeyEvent.KEYCODE_CAMERA:

		case KeyEvent.KEYCODE_FOCUS:
			// 拍照键和对焦键直接消费
			
			break;

		default:
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	private void storeResult(final Bitmap resultBmp, final Result result) {

		if (handler == null) {
			lastResult = result;
			
		} else {
			if (result != null) {
				lastResult = result;
			}
			lastResult = null;

		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// A null holder is only logged here; initCamera then throws IllegalStateException.
		if (holder == null) {
			Log.e(TAG,
					"*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// 打开相机并开启预览
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Only the flag is cleared here; closing the camera is left to onPause.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	public void handleDecode(Result rawResult, Bitmap barcode) {
		
		// Reports user activity to the inactivity timer on every decode.
		inactivityTimer.onActivity();

		ScanResultParser.parse(this, rawResult);

		// barcode is null when no frame image comes with the result; then only the timer and the
		// ScanResultParser.parse call run.
		boolean fromLiveScan = (barcode != null);
		if (fromLiveScan) {
			
			// Live scan: beep/vibrate and draw the decoded image
			beepManager.playBeepSoundAndVibrate();

			viewfinderView.drawResultBitmap(barcode);
			
		}
		// The decoded text is written both to logcat and to standard output.
		String result = rawResult.getText();
		Log.d(TAG, "result-->"+result);
		System.out.println(result);

		if(!TextUtils.isEmpty(result)){
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// If the camera is already open this is a repeated call, so the method returns without
		// opening the driver again or building a handler.
		if (cameraManager.isOpen()) {
			Log.w(TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// Built once per resume, because onResume and onPause both reset handler to null.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, viewfinderView,
						decodeFormats, characterSet, cameraManager);
			}

			storeResult(null, null);
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			Toast.makeText(CaptureActivity.this, R.string.camera_problem,
					Toast.LENGTH_SHORT).show();
			finish();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			Toast.makeText(CaptureActivity.this, R.string.framwork_problem,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void drawViewfinder() {
		// Redraws the scanning overlay on the viewfinder view.
		viewfinderView.drawViewfinder();
	}
	

}
