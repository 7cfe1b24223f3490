/*
 * Sets a toolbar titled with the app name and wires each gallery button to Navigator, so a gallery
 * opens only when the interstitial lets its start run. The Up arrow appears only when a class
 * named in the activity_000_classes array loads and is not MainActivity itself, as
 * AndromoActivity.onCreate asks isParentReachable.
 */
package com.zenvilin.flower.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The home screen: one button per gallery.
 */
public class MainActivity extends AndromoActivity {

	/**
	 * ActivityHelper keeps no fields, so one static instance serves every MainActivity.
	 */
	private static ActivityHelper activityHelper = new ActivityHelper();

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.app_name);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Home";
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// The theme name is passed but ActivityHelper.isParentReachable never reads it; the answer
		// depends only on the parent class names.
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.app_name);
		bindGalleryButton(R.id.gallery_129585_button, Gallery129585.class);
		bindGalleryButton(R.id.gallery_129589_button, Gallery129589.class);
	}

	/**
	 * Each button gets its own listener capturing its gallery class; the Intent is built at click
	 * time and handed to Navigator instead of being started here.
	 */
	private void bindGalleryButton(int buttonId, final Class<?> galleryClass) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Navigator.navigate(MainActivity.this, new Intent(MainActivity.this, galleryClass));
			}
		});
	}
}
