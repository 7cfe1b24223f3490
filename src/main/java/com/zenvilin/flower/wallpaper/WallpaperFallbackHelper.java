package com.zenvilin.flower.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Finds which apps can take a photo to set as wallpaper.
 */
public final class WallpaperFallbackHelper {

	/**
	 * True when an app takes images through ACTION_ATTACH_DATA ("Set picture as").
	 */
	public static boolean isSetAsSupported() {
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setType("image/*");
		return AndromoApplication.getInstance().getPackageManager().resolveActivity(intent, 0) != null;
	}

	/**
	 * True when an app handles ACTION_SET_WALLPAPER.
	 */
	public static boolean hasFallbackHandler() {
		Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
		return AndromoApplication.getInstance().getPackageManager().resolveActivity(intent, 0) != null;
	}

	public static void openWallpaperChooser(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.set_as_chooser_title)));
	}
}
