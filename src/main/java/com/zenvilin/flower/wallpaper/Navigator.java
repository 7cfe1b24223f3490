package com.zenvilin.flower.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens, showing the interstitial first; the start runs when the interstitial lets it.
 */
public final class Navigator {

	private static final InterstitialHelperBase interstitial = new InterstitialHelper();

	public static void navigate(final Activity activity, final Intent intent) {
		interstitial.show(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
	}
}
