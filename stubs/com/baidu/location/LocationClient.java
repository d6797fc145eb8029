/*
 * Stand-in for the Baidu location SDK's client, which no registry serves: the SDK is a location
 * device. Its position is the one set in the system properties stub.latitude and stub.longitude
 * (degrees); while either is unset it reports nothing. Fixes reach the listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	private final Runnable report = () -> deliver();

	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts the client; with a scan span of 1000 ms or more, a fix follows every span. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (option != null && option.scanSpan >= 1000) {
			handler.postDelayed(repeat, option.scanSpan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
		handler.removeCallbacks(repeat);
	}

	/** Sends one fix to every listener, if the client is started. */
	public void requestLocation() {
		if (started) {
			handler.post(report);
		}
	}

	private void deliver() {
		String latitude = System.getProperty("stub.latitude");
		String longitude = System.getProperty("stub.longitude");
		if (!started || latitude == null || longitude == null) {
			return;
		}
		BDLocation location = new BDLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
