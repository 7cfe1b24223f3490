package com.zenvilin.flower.wallpaper;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network (not rebuilt): no ad is fetched or shown. The finish notice of an
 * interstitial is written to android.util.Log.
 */
public final class AdLoader {

	private static final String TAG = "AdLoader";

	/** Puts no ad in the layout. */
	public static void loadInto(Activity activity, LinearLayout layout) {
	}

	public static void onInterstitialFinished() {
		Log.i(TAG, "interstitial finished");
	}
}
