package com.zenvilin.flower.wallpaper;

import android.app.Activity;

/**
 * Stand-in for the interstitial ad network (not rebuilt): no ad ever loads, so show runs the
 * action at once.
 */
public class InterstitialHelper extends InterstitialHelperBase {

	@Override
	protected boolean isAvailableFor(Activity activity) {
		return false;
	}

	@Override
	protected boolean isLoaded() {
		return false;
	}

	@Override
	protected boolean isReady() {
		return false;
	}

	@Override
	protected void load() {
	}

	@Override
	protected int getInterstitialState() {
		return InterstitialState.RUN_AFTER_SHOW;
	}
}
