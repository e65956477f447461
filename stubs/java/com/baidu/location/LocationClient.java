// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): the position comes from
// the device and Baidu's servers, neither of which is here. After start() it delivers one fix to
// the registered listeners on the main thread, read from these system properties:
//   baidu.location.latitude   latitude in degrees (default 0)
//   baidu.location.longitude  longitude in degrees (default 0)
//   baidu.location.address    address text; without it (or with setIsNeedAddress(false)) the fix
//                             has no address, getAddrStr() is null, and the app uses its default
//                             position.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String PROPERTY_LATITUDE = "baidu.location.latitude";
    public static final String PROPERTY_LONGITUDE = "baidu.location.longitude";
    public static final String PROPERTY_ADDRESS = "baidu.location.address";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliverFix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = new BDLocation(
                    Double.parseDouble(System.getProperty(PROPERTY_LATITUDE, "0")),
                    Double.parseDouble(System.getProperty(PROPERTY_LONGITUDE, "0")),
                    option.isNeedAddress() ? System.getProperty(PROPERTY_ADDRESS) : null);
            // A copy, because listeners stop the client and unregister themselves on a fix.
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(fix);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Delivers one position only. The SDK keeps locating every scanSpan milliseconds when that is
     * 1000 or more, but scanSpan is ignored here.
     */
    public void start() {
        if (!started) {
            started = true;
            mainHandler.post(deliverFix);
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(deliverFix);
    }
}
