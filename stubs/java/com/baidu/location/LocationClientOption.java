// Part of the Baidu location stand-in (see com.baidu.location.LocationClient): the request
// settings. Only whether an address is wanted changes the stand-in's fix; the others are kept.
package com.baidu.location;

public class LocationClientOption {

    /**
     * Only Hight_Accuracy exists here; the SDK also has Battery_Saving and Device_Sensors.
     */
    public enum LocationMode {
        Hight_Accuracy
    }

    private LocationMode locationMode;
    private String coorType;
    private int scanSpan;
    private boolean needAddress;
    private boolean needDeviceDirect;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    boolean isNeedAddress() {
        return needAddress;
    }
}
