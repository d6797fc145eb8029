/*
 * Stand-in for the Baidu map SDK's engine manager: the SDK is a map renderer that no registry
 * serves. It keeps no engine; init accepts any key and reports permission code 0.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(0);
		}
		return true;
	}
}
