/*
 * Stand-in for BDLocationListener of the Baidu location SDK (com.baidu.location): a location
 * service, not rebuilt here. LocationClient hands it each fix.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
