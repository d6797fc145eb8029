package com.pribedor.aiwuliu;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the activities that register themselves, so that exit can finish them all.
 */
public class SysApplication {

	private static SysApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every activity held, which leaves the app. */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
