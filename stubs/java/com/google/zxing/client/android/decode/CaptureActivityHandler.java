// Stand-in for the zxing Android library's capture handler
// (com.google.zxing.client.android.decode.CaptureActivityHandler): on a worker thread it decodes
// the camera stand-in's frame with zxing core and calls activity.handleDecode(result, frame) on the
// main thread.
package com.google.zxing.client.android.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.libs.zxing.CaptureActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Only the one frame from cameraManager.getFrame() is decoded, once, and viewfinderView is not
 * used; zxing's handler starts the preview, keeps requesting preview frames until one decodes, and
 * passes possible result points to the viewfinder.
 */
public final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    private final Thread decodeThread;
    private volatile boolean quit;

    public CaptureActivityHandler(CaptureActivity activity, ViewfinderView viewfinderView,
                                  Collection<BarcodeFormat> decodeFormats, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        final Bitmap frame = cameraManager.getFrame();
        final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        activity.drawViewfinder();
        decodeThread = new Thread("decode") {
            @Override
            public void run() {
                decode(frame, hints);
            }
        };
        decodeThread.start();
    }

    private void decode(final Bitmap frame, Map<DecodeHintType, Object> hints) {
        if (frame == null) {
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        final Result result;
        try {
            result = new MultiFormatReader().decode(bitmap, hints);
        } catch (ReaderException e) {
            // No code in the frame; the camera stand-in has no other frame to try.
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!quit) {
                    activity.handleDecode(result, frame);
                }
            }
        });
    }

    /** Stops decoding; no result is delivered afterwards. */
    public void quitSynchronously() {
        quit = true;
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }
}
