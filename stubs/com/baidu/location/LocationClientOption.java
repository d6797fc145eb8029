/*
 * Stand-in for the Baidu location SDK's options, which no registry serves: only the scan span
 * matters to the stand-in client; GPS and coordinate type are accepted and ignored.
 */
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes while the client is started; below 1000, no repeated fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
