/*
 * Maps the active network to one NetState and, on each connectivity broadcast, hands that state to
 * every handler registered in the static ehList. getNetState can also be called on its own to read
 * the current state.
 */
package com.pribedor.aiwuliu.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * Receives the connectivity broadcasts and tells each handler in ehList the new network state.
 */
public class NetReceiver extends BroadcastReceiver {

	/**
	 * Shared by every receiver instance. Handlers add and remove themselves here and stay until
	 * removed.
	 */
	public static ArrayList<NetEventHandle> ehList = new ArrayList<NetEventHandle>();

	public interface NetEventHandle {
		public void netState(NetState netCode);
	}

	public enum NetState {
		NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetState state = getNetState(context);
		// Iterates a copy, so a handler that removes itself or adds another during the callback
		// does not disturb the loop.
		for (NetEventHandle handle : new ArrayList<NetEventHandle>(ehList)) {
			handle.netState(state);
		}
	}

	public static NetState getNetState(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetState.NET_NO;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetState.NET_WIFI;
		}
		// A connection that is neither Wi-Fi nor mobile, such as Ethernet, gives NET_UNKNOWN.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NetState.NET_UNKNOWN;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NetState.NET_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NetState.NET_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NetState.NET_4G;
		// Mobile subtypes not listed above, including unknown ones, also give NET_UNKNOWN.
		default:
			return NetState.NET_UNKNOWN;
		}
	}
}
