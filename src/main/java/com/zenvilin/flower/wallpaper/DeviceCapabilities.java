package com.zenvilin.flower.wallpaper;

import android.app.WallpaperManager;
import android.os.Build;

public final class DeviceCapabilities {

	/**
	 * True when this device has no wallpaper, or this user may not set it.
	 */
	public static boolean isWallpaperUnsupported() {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported())
			return true;
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed();
	}
}
