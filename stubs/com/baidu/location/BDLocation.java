/*
 * Stand-in for BDLocation of the Baidu location SDK (com.baidu.location): a location service, not
 * rebuilt here. One fix: latitude, longitude and, when known, the address.
 */
package com.baidu.location;

public class BDLocation {

    private double mLatitude;
    private double mLongitude;
    private String mAddrStr;

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public void setAddrStr(String addrStr) {
        mAddrStr = addrStr;
    }
}
