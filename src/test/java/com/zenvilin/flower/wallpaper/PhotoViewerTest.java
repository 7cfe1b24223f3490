/*
 * Runs the same photo-viewer tests once for each gallery, with the gallery name selecting the
 * viewer class, its no-"Set as" subclass, the asset folder and the string arrays of files, titles
 * and captions through GalleryTest's helpers. Each test opens a viewer at a position with open,
 * which idles the main looper so the pager's pages exist. It then finds the shown page through the
 * fragment manager and checks its text, photo, captions and menus, and the intents started for
 * wallpaper and sharing.
 */
package com.zenvilin.flower.wallpaper;

import static com.zenvilin.flower.wallpaper.GalleryTest.array;
import static com.zenvilin.flower.wallpaper.GalleryTest.assetBytes;
import static com.zenvilin.flower.wallpaper.GalleryTest.chooserTarget;
import static com.zenvilin.flower.wallpaper.GalleryTest.longPress;
import static com.zenvilin.flower.wallpaper.GalleryTest.refuseSetAs;
import static com.zenvilin.flower.wallpaper.GalleryTest.waitFor;
import static com.zenvilin.flower.wallpaper.GalleryTest.wallpaperFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class PhotoViewerTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> viewers() {
		// The first column names each run, so a failure reports which gallery broke; the second
		// and third are the viewer and its variant that refuses "Set as".
		return Arrays.asList(new Object[][] {
				{"Gallery129585", Gallery129585_Content.class, NoSetAsAppGallery129585_Content.class},
				{"Gallery129589", Gallery129589_Content.class, NoSetAsAppGallery129589_Content.class}});
	}

	/** A viewer on a device where no app takes the "Set as" chooser. */
	public static class NoSetAsAppGallery129585_Content extends Gallery129585_Content {
		@Override
		public void startActivity(Intent intent) {
			refuseSetAs(intent);
			super.startActivity(intent);
		}
	}

	/**
	 * Same variant as the one above, for the other gallery, since each viewer class needs its own
	 * subclass.
	 */
	public static class NoSetAsAppGallery129589_Content extends Gallery129589_Content {
		@Override
		public void startActivity(Intent intent) {
			refuseSetAs(intent);
			super.startActivity(intent);
		}
	}

	private final String name;
	private final Class<? extends AndromoActivity> viewerClass;
	private final Class<? extends AndromoActivity> noSetAsAppViewerClass;
	/**
	 * Asset folder of this gallery's photos, from GalleryTest.assetDir; joined with a file name
	 * from photos it forms both the BitmapCache key and the shared content path.
	 */
	private final String assetDir;
	private final String[] photos;
	private final Application app = RuntimeEnvironment.getApplication();

	public PhotoViewerTest(String name, Class<? extends AndromoActivity> viewerClass, Class<? extends AndromoActivity> noSetAsAppViewerClass) {
		this.name = name;
		this.viewerClass = viewerClass;
		this.noSetAsAppViewerClass = noSetAsAppViewerClass;
		this.assetDir = GalleryTest.assetDir(name);
		// Looks up the string array named after the gallery, e.g. "Gallery129585_photo_files" for
		// the first run; titles and captions are read the same way, index for index.
		this.photos = array(name + "_photo_files");
	}

	private ActivityController<? extends AndromoActivity> open(Class<? extends AndromoActivity> activityClass, int index) {
		// The viewer reads its starting photo from the "index_position" extra.
		Intent intent = new Intent(app, activityClass).putExtra("index_position", index);
		ActivityController<? extends AndromoActivity> controller = Robolectric.buildActivity(activityClass, intent).setup();
		// setup() leaves work posted to the main looper; idling runs it so the pager has made its
		// fragments before any test looks for a page.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static ViewPager pager(AndromoActivity activity) {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	/** The page the pager shows: the fragment the adapter made its primary item. */
	private static View currentPage(AndromoActivity activity) {
		// Neighbouring pages also have views, so the user-visible hint is what picks out the shown
		// one; returns null when no page qualifies.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.getUserVisibleHint() && fragment.getView() != null)
				return fragment.getView();
		}
		return null;
	}

	private void assertShowsPhoto(AndromoActivity activity, int index) throws Exception {
		assertEquals(index, pager(activity).getCurrentItem());
		View page = currentPage(activity);
		assertEquals(array(name + "_photo_titles")[index], ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals(array(name + "_photo_captions")[index], ((TextView) page.findViewById(R.id.caption)).getText().toString());
		final ImageView photo = (ImageView) page.findViewById(R.id.photo);
		// The photo may be set after the page appears, so waitFor polls until the drawable is no
		// longer null.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return photo.getDrawable() != null;
			}
		});
		assertEquals(96, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		// The displayed drawable must be the very instance BitmapCache holds under the asset path,
		// so the viewer shows the cached bitmap rather than a separate one.
		assertSame(photo.getDrawable(), BitmapCache.getInstance(activity).get(assetDir + photos[index], null));
	}

	/**
	 * Checks every page that has a view, not only the shown one, since the captions setting must
	 * reach the neighbouring pages the pager keeps alive.
	 */
	private static void assertCaptions(AndromoActivity activity, int visibility) {
		int pages = 0;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.getView() != null) {
				assertEquals(visibility, fragment.getView().findViewById(R.id.caption_panel).getVisibility());
				pages++;
			}
		}
		// With only one page checked, the test could not tell whether the setting reaches pages
		// other than the shown one.
		assertTrue(pages > 1);
	}

	@Test
	public void opensAtTheGivenIndexAndSwipesToTheNextPhoto() throws Exception {
		AndromoActivity activity = open(viewerClass, 1).get();
		assertShowsPhoto(activity, 1);
		pager(activity).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertShowsPhoto(activity, 2);
	}

	@Test
	public void captionsItemHidesAndShowsCaptionsOnEveryPageAndSurvivesRecreation() {
		ActivityController<? extends AndromoActivity> controller = open(viewerClass, 1);
		assertCaptions(controller.get(), View.VISIBLE);
		// Each click on the captions item flips all pages between visible and invisible, so two
		// clicks return to the start.
		shadowOf(controller.get()).clickMenuItem(R.id.captions);
		assertCaptions(controller.get(), View.INVISIBLE);
		shadowOf(controller.get()).clickMenuItem(R.id.captions);
		assertCaptions(controller.get(), View.VISIBLE);

		shadowOf(controller.get()).clickMenuItem(R.id.captions);
		// The third click hides captions before recreate destroys and rebuilds the activity; the
		// hidden state must come back, and the swipe to page 0 checks that pages built after
		// recreation follow it too.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertCaptions(controller.get(), View.INVISIBLE);
		pager(controller.get()).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertCaptions(controller.get(), View.INVISIBLE);
	}

	@Test
	public void setAsWallpaperFromOptionsAndLongPressUsesTheCurrentPhoto() throws Exception {
		AndromoActivity activity = open(viewerClass, 1).get();
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		// Without the storage permission the click asks for it with request code 2; that same code
		// is then passed to onRequestPermissionsResult, which is how the viewer carries on with
		// the save.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Drains any intent already started, so chooserTarget below reads the one started after
		// the grant.
		shadowOf(activity).getNextStartedActivity();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Robolectric does not answer permission requests itself, so the test grants the
		// permission and calls the callback by hand.
		activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		// The saved file must hold the bytes of the asset at index 1 unchanged.
		assertArrayEquals(assetBytes(assetDir + photos[1]), Files.readAllBytes(wallpaperFile("wallpaper.jpg").toPath()));
		assertEquals(Intent.ACTION_ATTACH_DATA, chooserTarget(activity).getAction());

		pager(activity).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		activity.onContextItemSelected(longPress(activity, currentPage(activity).findViewById(R.id.photo), R.string.photo_context_menu_wallpaper));
		// The permission is already granted, so the long press saves at once; the second save is
		// expected under wallpaper1.jpg, next to the first file rather than over it.
		assertArrayEquals(assetBytes(assetDir + photos[2]), Files.readAllBytes(wallpaperFile("wallpaper1.jpg").toPath()));
		assertEquals(Intent.ACTION_ATTACH_DATA, chooserTarget(activity).getAction());
	}

	@Test
	public void withNoSetAsAppTheViewerSetsTheWallpaperDirectly() {
		// Granting the permission before opening lets the menu click save without a permission
		// round trip.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AndromoActivity activity = open(noSetAsAppViewerClass, 2).get();
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		// The photo must become the system wallpaper through WallpaperManager, and no activity may
		// be started afterwards.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareFromOptionsAndLongPressSendsTheCurrentPhoto() {
		AndromoActivity activity = open(viewerClass, 0).get();
		shadowOf(activity).clickMenuItem(R.id.share);
		Uri stream = chooserTarget(activity).getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream is a content URI of the FileAssetProvider authority followed by the
		// asset path, e.g. assetDir plus photos[0] for the page at index 0.
		assertEquals("content://com.zenvilin.flower.wallpaper.provider.FileAssetProvider/" + assetDir + photos[0], stream.toString());

		pager(activity).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		activity.onContextItemSelected(longPress(activity, currentPage(activity).findViewById(R.id.photo), R.string.photo_context_menu_share));
		stream = chooserTarget(activity).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.zenvilin.flower.wallpaper.provider.FileAssetProvider/" + assetDir + photos[1], stream.toString());
	}

	@Test
	public void withWallpaperUnsupportedNeitherMenuOffersIt() {
		Menu menu = ((Toolbar) open(viewerClass, 0).get().findViewById(R.id.toolbar)).getMenu();
		assertNotNull(menu.findItem(R.id.set_as_wallpaper));
		assertNotNull(menu.findItem(R.id.share));

		// Turning wallpaper support off only affects viewers created afterwards, so a second
		// viewer is opened.
		shadowOf(WallpaperManager.getInstance(app)).setIsWallpaperSupported(false);
		AndromoActivity activity = open(viewerClass, 0).get();
		menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		assertNull(menu.findItem(R.id.set_as_wallpaper));
		assertNotNull(menu.findItem(R.id.captions));
		// The long-press menu drops the wallpaper entry as well, so longPress yields null for it
		// while the share entry stays.
		assertNull(longPress(activity, currentPage(activity).findViewById(R.id.photo), R.string.photo_context_menu_wallpaper));
		assertNotNull(longPress(activity, currentPage(activity).findViewById(R.id.photo), R.string.photo_context_menu_share));
	}
}
