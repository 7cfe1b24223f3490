/*
 * Uses Robolectric to check the launcher screen's toolbar and gallery buttons, the Glide module
 * declared in the manifest, and Up navigation from a gallery and from a photo viewer. Each test
 * builds its own activities with setup(), and showsUp reads the Up arrow from any
 * AndromoActivity's action bar.
 */
package com.zenvilin.flower.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsToolbarAndOneButtonPerGalleryEachStartingItsGallery() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		assertEquals("Natural Flower Wallpaper", toolbar.getTitle().toString());
		// The main screen is the top level, so unlike the galleries and viewers it must show no Up
		// arrow.
		assertFalse(showsUp(activity));

		Button first = (Button) activity.findViewById(R.id.gallery_129585_button);
		Button second = (Button) activity.findViewById(R.id.gallery_129589_button);
		assertEquals(activity.getString(R.string.Gallery129585_activity_title), first.getText().toString());
		assertEquals(activity.getString(R.string.Gallery129589_activity_title), second.getText().toString());

		// Clearing drops log entries written during setup, so the count below covers only the two
		// clicks.
		ShadowLog.clear();
		first.performClick();
		assertEquals(Gallery129585.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		second.performClick();
		assertEquals(Gallery129589.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Exactly one AdLoader entry is expected per click, so two clicks must leave two.
		assertEquals(2, ShadowLog.getLogsForTag("AdLoader").size());
	}

	@Test
	public void glideFindsGlideConfigurationInTheManifestAndBuildsWithIt() {
		// ManifestParser reads the GlideModule entries declared in the manifest; exactly one must
		// be declared, and it must be GlideConfiguration.
		List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
		assertEquals(1, modules.size());
		assertTrue(modules.get(0) instanceof GlideConfiguration);
		assertTrue(Glide.get(RuntimeEnvironment.getApplication()) != null);
	}
	/**
	 * True only when the DISPLAY_HOME_AS_UP bit is set, whatever other display options are on.
	 */
	private static boolean showsUp(AndromoActivity activity) {
		return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	@Test
	public void upFromAGalleryLeadsHomeAndFromAViewerBackToTheGallery() {
		Gallery129589 gallery = Robolectric.buildActivity(Gallery129589.class).setup().get();
		assertTrue(showsUp(gallery));
		shadowOf(gallery).clickMenuItem(android.R.id.home);
		Intent home = shadowOf(gallery).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP returns to the main screen already in the task and closes the
		// gallery above it, rather than stacking another main screen.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		Gallery129585_Content viewer = Robolectric.buildActivity(Gallery129585_Content.class).setup().get();
		assertTrue(showsUp(viewer));
		shadowOf(viewer).clickMenuItem(android.R.id.home);
		// The viewer goes back by finishing itself, not by starting its gallery again, so no
		// started intent may be recorded.
		assertTrue(viewer.isFinishing());
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}
}
