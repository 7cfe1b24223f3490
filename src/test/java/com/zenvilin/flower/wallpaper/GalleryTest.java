/*
 * Runs every test once per gallery row: the gallery's name, its class, and a subclass that throws
 * when asked to start a Set as chooser. Tests open the screen, reach cells through the
 * RecyclerView's layout manager, drive the context menu through longPress and
 * onContextItemSelected, and read started activities back from the activity shadow. They cover
 * thumbnail loading and cache reuse, opening the viewer, the storage permission flow of Set as
 * wallpaper, the fallbacks when no app takes Set as, and sharing through FileAssetProvider. The
 * helpers are static so other tests can use them, as FileAssetProviderTest does with assetBytes.
 */
package com.zenvilin.flower.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * name = {0} labels each run with the gallery name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> galleries() {
		return Arrays.asList(new Object[][] {
				{"Gallery129585", Gallery129585.class, NoSetAsAppGallery129585.class},
				{"Gallery129589", Gallery129589.class, NoSetAsAppGallery129589.class}});
	}

	/** A gallery on a device where no app takes the "Set as" chooser. */
	public static class NoSetAsAppGallery129585 extends Gallery129585 {
		@Override
		public void startActivity(Intent intent) {
			// Runs before the real start, so a Set as chooser throws ActivityNotFoundException and
			// is never recorded; other intents go through.
			refuseSetAs(intent);
			super.startActivity(intent);
		}
	}

	public static class NoSetAsAppGallery129589 extends Gallery129589 {
		@Override
		public void startActivity(Intent intent) {
			refuseSetAs(intent);
			super.startActivity(intent);
		}
	}

	static void refuseSetAs(Intent intent) {
		// A chooser carries its target in EXTRA_INTENT; an intent without that extra, or with any
		// other target action, passes.
		Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (target != null && Intent.ACTION_ATTACH_DATA.equals(target.getAction()))
			throw new ActivityNotFoundException();
	}

	private final String name;
	private final Class<? extends AndromoActivity> galleryClass;
	private final Class<? extends AndromoActivity> noSetAsAppGalleryClass;
	/**
	 * Computed once from name; the tests build asset paths as this folder plus an entry of the
	 * gallery's _photo_files array.
	 */
	private final String assetDir;

	public GalleryTest(String name, Class<? extends AndromoActivity> galleryClass, Class<? extends AndromoActivity> noSetAsAppGalleryClass) {
		this.name = name;
		this.galleryClass = galleryClass;
		this.noSetAsAppGalleryClass = noSetAsAppGalleryClass;
		this.assetDir = assetDir(name);
	}

	/** The asset folder of the gallery named name, as its screens name it. */
	static String assetDir(String name) {
		// Example: Gallery129589 gives Gallery129589/gallery_749434_693820_129589/, reusing the
		// digits after Gallery.
		return name + "/gallery_749434_693820_" + name.substring("Gallery".length()) + "/";
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 500 times, idling the main looper so posted results such as onPostExecute
		// run and sleeping 10 ms for background threads, about five seconds in all; the final
		// assert fails if the condition never held.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	static String[] array(String name) {
		Application app = RuntimeEnvironment.getApplication();
		// Looks the array up by name at run time, so one test body serves every gallery's arrays.
		return app.getResources().getStringArray(app.getResources().getIdentifier(name, "array", app.getPackageName()));
	}

	static byte[] assetBytes(String path) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
			return in.readAllBytes();
		}
	}

	private AndromoActivity start(Class<? extends AndromoActivity> activityClass) {
		AndromoActivity activity = Robolectric.buildActivity(activityClass).setup().get();
		// Idles once more so anything posted during setup has run before the test reads views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private View cell(Activity activity, int position) {
		// findViewByPosition gives null for a position that is not laid out.
		return ((RecyclerView) activity.findViewById(R.id.recycler)).getLayoutManager().findViewByPosition(position);
	}

	/** Long-presses a cell and picks the menu item with the given title. */
	static MenuItem longPress(Activity activity, View view, int titleResId) {
		// ContextMenuBuilder collects what the view's context-menu creation adds, without showing
		// a menu.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		view.createContextMenu(menu);
		assertEquals(activity.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(titleResId)))
				return menu.getItem(i);
		}
		// Null when no item has that title.
		return null;
	}

	static Intent chooserTarget(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so successive calls see successive
		// starts.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static File wallpaperFile(String fileName) {
		// The folder the tests read saved copies from: Natural Flower Wallpaper under the public
		// Pictures directory.
		return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Natural Flower Wallpaper"), fileName);
	}

	@Test
	public void gridShowsOneSquareThumbnailPerIndexFileFromTheCache() throws Exception {
		final Activity activity = start(galleryClass);
		String[] thumbnails = array(name + "_photo_index_files");
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		assertEquals(thumbnails.length, recycler.getAdapter().getItemCount());
		for (int position = 0; position < thumbnails.length; position++) {
			final ImageView thumbnail = (ImageView) cell(activity, position).findViewById(R.id.thumbnail);
			// A positive width means the cell has an explicit size; the equal height makes it
			// square.
			assertTrue(thumbnail.getLayoutParams().width > 0);
			assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return thumbnail.getDrawable() != null;
				}
			});
			// A null tag once the drawable appears shows the load finished for this very view.
			assertNull(thumbnail.getTag());
			assertEquals(48, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
		}
		ImageView first = (ImageView) cell(activity, 0).findViewById(R.id.thumbnail);
		BitmapDrawable decoded = (BitmapDrawable) first.getDrawable();
		// Rebinding position 0 must be served from the cache: the same drawable object, with the
		// tag already cleared.
		recycler.getAdapter().notifyItemChanged(0);
		shadowOf(Looper.getMainLooper()).idle();
		first = (ImageView) cell(activity, 0).findViewById(R.id.thumbnail);
		assertNull(first.getTag());
		assertSame(decoded, first.getDrawable());
	}

	@Test
	public void tapOpensTheViewerAtTheTappedPosition() {
		Activity activity = start(galleryClass);
		cell(activity, 2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The viewer class name is the package plus the gallery name plus _Content, e.g.
		// com.zenvilin.flower.wallpaper.Gallery129589_Content.
		assertEquals(getClass().getPackage().getName() + "." + name + "_Content", intent.getComponent().getClassName());
		// The -1 default makes a missing extra fail the check.
		assertEquals(2, intent.getIntExtra("index_position", -1));
	}
	/**
	 * The one permission the gallery asks for, used both to check the request and to answer it.
	 */
	private final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private void pickWallpaper(Activity activity, int position) {
		// Long-presses the cell and selects the wallpaper item, as a user would from its menu.
		activity.onContextItemSelected(longPress(activity, cell(activity, position), R.string.photo_context_menu_wallpaper));
	}

	@Test
	public void setAsWallpaperWithoutPermissionAsksAndADeniedOrEmptyAnswerDoesNothing() {
		Activity activity = start(galleryClass);
		pickWallpaper(activity, 1);
		// The gallery asks with request code 2; each answer below uses that code.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// Robolectric records the permission request as a started activity; taking it here lets
		// the later null check see only starts caused by the answers.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
		// An empty result array and a denial must both start nothing and write no file.
		activity.onRequestPermissionsResult(2, permissions, new int[0]);
		activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(wallpaperFile("wallpaper.jpg").exists());
	}

	@Test
	public void rationaleDialogAsksOnlyFromItsOkButton() {
		Application app = RuntimeEnvironment.getApplication();
		// Makes the gallery show its rationale dialog instead of asking at once.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		Activity activity = start(galleryClass);
		pickWallpaper(activity, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button must not request the permission.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		// Picking again shows the dialog anew; only its positive button leads to the request.
		pickWallpaper(activity, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void grantedPermissionCopiesThePhotoAndOffersItsMediaStoreRowToSetAs() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] photos = array(name + "_photo_files");
		Activity activity = start(galleryClass);
		pickWallpaper(activity, 1);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
		// Position 1's asset is copied byte for byte to wallpaper.jpg.
		assertArrayEquals(assetBytes(assetDir + photos[1]), Files.readAllBytes(wallpaperFile("wallpaper.jpg").toPath()));
		Intent setAs = chooserTarget(activity);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
		// The copy is inserted into MediaStore with its absolute path as DATA.
		assertEquals(wallpaperFile("wallpaper.jpg").getAbsolutePath(), inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		// Set as points at the inserted row; the test expects the insert Uri plus /1.
		assertEquals(inserts.get(0).getUri() + "/1", setAs.getData().toString());

		final String[] queried = new String[1];
		// A cursor that reports a first row with id 7 for any column, and records the path the
		// gallery searches for.
		shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
			@Override
			public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				queried[0] = selectionArgs[0];
			}
			@Override public boolean moveToFirst() { return true; }
			@Override public int getColumnIndex(String columnName) { return 0; }
			@Override public int getInt(int columnIndex) { return 7; }
			@Override public void close() { }
		});
		// wallpaper.jpg now exists, so this copy goes to wallpaper1.jpg; the gallery looks that
		// path up and reuses the row it finds.
		pickWallpaper(activity, 0);
		assertArrayEquals(assetBytes(assetDir + photos[0]), Files.readAllBytes(wallpaperFile("wallpaper1.jpg").toPath()));
		assertEquals(wallpaperFile("wallpaper1.jpg").getAbsolutePath(), queried[0]);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", chooserTarget(activity).getData().toString());
		// Still one insert: the found row id 7 was used instead of a new row.
		assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void withNoSetAsAppTheWallpaperIsSetDirectlyOrThroughAWallpaperApp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity activity = start(noSetAsAppGalleryClass);
		// A change broadcast before any set must show no toast.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		pickWallpaper(activity, 1);
		// With Set as refused, the gallery sets the bitmap through WallpaperManager itself; the
		// test expects photo 1 at 96 by 128 pixels.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(96, wallpaper.getWidth());
		assertEquals(128, wallpaper.getHeight());
		// Setting directly starts no activity, since the refused chooser threw before being
		// recorded.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Two change broadcasts after one set give a single toast, so only the first change after
		// a set is reported.
		for (int i = 0; i < 2; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

		ResolveInfo wallpaperApp = new ResolveInfo();
		wallpaperApp.activityInfo = new ActivityInfo();
		wallpaperApp.activityInfo.packageName = "org.example.wallpapers";
		wallpaperApp.activityInfo.name = "org.example.wallpapers.Picker";
		// Once an app handles ACTION_SET_WALLPAPER, the next pick opens a chooser for it instead
		// of setting directly.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), wallpaperApp);
		pickWallpaper(activity, 1);
		assertEquals(Intent.ACTION_SET_WALLPAPER, chooserTarget(activity).getAction());
	}

	@Test
	public void shareSendsTheAssetThroughFileAssetProvider() throws Exception {
		String[] photos = array(name + "_photo_files");
		Activity activity = start(galleryClass);
		activity.onContextItemSelected(longPress(activity, cell(activity, 2), R.string.photo_context_menu_share));
		Intent send = chooserTarget(activity);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream Uri is the provider prefix plus the asset path, unchanged.
		assertEquals("content://com.zenvilin.flower.wallpaper.provider.FileAssetProvider/" + assetDir + photos[2], stream.toString());
		// Reading it back through the resolver must return the asset's exact bytes.
		try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
			assertArrayEquals(assetBytes(assetDir + photos[2]), in.readAllBytes());
		}
	}
}
