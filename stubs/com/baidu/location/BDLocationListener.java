// Stand-in for the Baidu location SDK's BDLocationListener: receives LocationClient results.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
