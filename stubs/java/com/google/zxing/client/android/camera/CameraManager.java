// Stand-in for the zxing Android library's camera manager. The camera is a device that is not here: the
// "camera" shows one frame read from the image file named by the system property
// zxing.camera.image; without a readable image, opening fails with IOException.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {

    public static final String PROPERTY_IMAGE = "zxing.camera.image";

    private Bitmap frame;
    private boolean torch;

    public CameraManager(Context context) {
    }

    public boolean isOpen() {
        return frame != null;
    }

    /**
     * The holder is ignored and nothing is drawn on its surface, whereas the library sets the
     * camera's preview display to it.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        String path = System.getProperty(PROPERTY_IMAGE);
        if (path == null || path.length() == 0) {
            throw new IOException("No camera: system property " + PROPERTY_IMAGE + " is not set");
        }
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            throw new IOException("Camera image cannot be read: " + path);
        }
        frame = image;
    }

    public void closeDriver() {
        frame = null;
        torch = false;
    }

    /** The light is on only while the camera is open. */
    public void setTorch(boolean on) {
        torch = on && frame != null;
    }

    /** The frame the camera shows, or null when it is closed. */
    public Bitmap getFrame() {
        return frame;
    }
}
