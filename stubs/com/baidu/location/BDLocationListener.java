/*
 * Stand-in for the Baidu location SDK's listener, which no registry serves.
 */
package com.baidu.location;

public interface BDLocationListener {

	public void onReceiveLocation(BDLocation location);

	public void onReceivePoi(BDLocation poiLocation);
}
