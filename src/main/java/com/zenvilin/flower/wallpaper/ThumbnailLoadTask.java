/*
 * Built on the main thread with its target view and then executed by BitmapCache on a miss:
 * doInBackground opens and decodes the asset, and onPostExecute, back on the main thread, caches
 * the result and applies it. A read error or an undecodable image gives null, which leaves both
 * cache and view untouched.
 */
package com.zenvilin.flower.wallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread, puts it in the BitmapCache and shows it on the
 * ImageView if the view's tag still names that asset.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

	private final ImageView imageView;
	private final String assetPath;
	private final Resources resources;

	public ThumbnailLoadTask(ImageView imageView, String assetPath) {
		this.imageView = imageView;
		this.assetPath = assetPath;
		// Taken in the constructor so the background thread reads assets without touching the
		// view.
		this.resources = imageView.getResources();
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		try {
			InputStream in = resources.getAssets().open(assetPath);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// decodeStream gives null for data it cannot decode; that null skips all of
				// onPostExecute.
				return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
			} finally {
				// Closes the stream whether decoding returns or throws.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if (drawable == null)
			return;
		BitmapCache.getInstance(imageView.getContext()).put(assetPath, drawable);
		// A view rebound to another asset carries another path or null, so a late result is still
		// cached but not shown on it.
		if (assetPath.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
			imageView.setTag(null);
		}
	}
}
