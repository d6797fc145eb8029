/*
 * Stand-in for the AndBase library's file helper, which no registry serves: only the member the
 * app calls.
 */
package com.ab.util;

import android.os.Environment;

import java.io.File;

public class AbFileUtil {

	/** The folder for downloaded and taken pictures, made when missing; null without a storage card. */
	public static String getFullImageDownPathDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "download/cache_images");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir.getPath();
	}
}
