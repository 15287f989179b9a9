/* Stand-in for the location SDK (a device service, not rebuilt here): the listener of LocationClient. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
