/*
 * Exercises FileAssetProvider under Robolectric through the application's ContentResolver. An
 * existing asset queries as one row with display name, byte size and image/jpeg type, and getType
 * agrees; a missing asset fails to open with the app's unable_to_open_file message, yet its query
 * still returns a row naming the file, only without a size column.
 */
package com.zenvilin.flower.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

	/**
	 * Authority prefix; the asset path is appended to it unchanged.
	 */
	private static final String PROVIDER = "content://com.zenvilin.flower.wallpaper.provider.FileAssetProvider/";

	@Test
	public void queryGivesNameSizeAndTypeOfTheAsset() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String path = "Gallery129589/gallery_749434_693820_129589/orchid.jpg";
		Uri uri = Uri.parse(PROVIDER + path);
		try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("orchid.jpg", row.getString(row.getColumnIndexOrThrow("_display_name")));
			// The size must equal the asset's full byte count, read with GalleryTest.assetBytes.
			assertEquals(GalleryTest.assetBytes(path).length, row.getLong(row.getColumnIndexOrThrow("_size")));
			assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow("mime_type")));
			assertEquals(1, row.getCount());
		}
		// getType is checked on its own, apart from the mime_type column.
		assertEquals("image/jpeg", app.getContentResolver().getType(uri));
	}

	@Test
	public void aMissingAssetIsNotFoundAndHasNoSize() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver resolver = app.getContentResolver();
		Uri missing = Uri.parse(PROVIDER + "Gallery129589/gallery_749434_693820_129589/missing.jpg");
		try {
			resolver.openInputStream(missing);
			fail();
		} catch (FileNotFoundException e) {
			// The message is the unable_to_open_file string formatted with the requested Uri.
			assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
		}
		try (Cursor row = resolver.query(missing, null, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("missing.jpg", row.getString(row.getColumnIndexOrThrow("_display_name")));
			// -1 from getColumnIndex means the column is absent, not that the size is -1.
			assertEquals(-1, row.getColumnIndex("_size"));
		}
	}
}
