/*
 * Stand-in for the Baidu map SDK's engine listener: the SDK is a map renderer that no registry
 * serves.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	public void onGetNetworkState(int iError);

	public void onGetPermissionState(int iError);
}
