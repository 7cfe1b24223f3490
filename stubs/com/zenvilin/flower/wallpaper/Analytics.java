package com.zenvilin.flower.wallpaper;

import android.util.Log;

/**
 * Stand-in for the analytics service (not rebuilt): each event is written to android.util.Log.
 */
public final class Analytics {

	private static final String TAG = "Analytics";

	public static void track(String category, String action, String label) {
		Log.i(TAG, category + " / " + action + " / " + label);
	}

	public static void track(String category, String action) {
		Log.i(TAG, category + " / " + action);
	}
}
