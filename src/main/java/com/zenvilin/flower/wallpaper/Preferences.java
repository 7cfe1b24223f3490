/*
 * Reads two ints from the default shared preferences: category_id, which is -1 when unset, and
 * view_mode, which is 1 when unset.
 */
package com.zenvilin.flower.wallpaper;

import android.content.Context;
import android.preference.PreferenceManager;

public final class Preferences {

	public static int getCategoryId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("category_id", -1);
	}

	public static int getViewMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("view_mode", 1);
	}
}
