// Part of the Baidu location stand-in (see com.baidu.location.LocationClient): one fix.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String addrStr;

    public BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The address, or null when the fix has none.
     */
    public String getAddrStr() {
        return addrStr;
    }
}
