// Stand-in for Fresco (com.facebook.drawee.backends.pipeline.Fresco): its image pipeline needs
// native libraries that do not load on the JVM host. SimpleDraweeView loads through Picasso, so
// initialize only keeps the application context.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
