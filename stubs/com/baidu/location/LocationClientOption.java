// Stand-in for Baidu's location SDK: the client's options. Only the scan span changes what the
// stand-in does (a fix every scanSpan ms while started; 0 = one fix).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode;
    String prodName;
    boolean isNeedAddress;
    boolean openGps;
    String coorType;
    int scanSpan;
    String addrType;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setProdName(String name) {
        prodName = name;
    }

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public void setCoorType(String type) {
        coorType = type;
    }

    public void setScanSpan(int ms) {
        scanSpan = ms;
    }

    public void setAddrType(String type) {
        addrType = type;
    }
}
