// Stand-in for the zxing Android library's viewfinder
// (com.google.zxing.client.android.decode.ViewfinderView): a view that dims the preview around a
// centred square frame and, after a decode, shows the decoded frame inside it.
package com.google.zxing.client.android.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    private Bitmap resultBitmap;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /** Back to the empty frame. */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The frame is a centred square, 5/8 of the shorter side, worked out here, and the camera
        // manager is only checked for null; zxing's view takes the frame from the camera manager's
        // framing rect and also draws a laser line and possible result points, which this stub
        // never draws.
        int side = Math.min(width, height) * 5 / 8;
        Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resultBitmap != null ? 0xB0000000 : 0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (resultBitmap != null) {
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        canvas.drawRect(frame, paint);
    }
}
