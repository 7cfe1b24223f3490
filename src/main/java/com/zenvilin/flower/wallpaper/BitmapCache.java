package com.zenvilin.flower.wallpaper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

/**
 * One per app: decoded asset images by asset path, held up to an eighth of the heap.
 */
public class BitmapCache {

	private static BitmapCache instance;

	private final LruCache<String, BitmapDrawable> drawables;

	private BitmapCache() {
		int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		drawables = new LruCache<String, BitmapDrawable>(maxKilobytes) {
			@Override
			protected int sizeOf(String assetPath, BitmapDrawable drawable) {
				return drawable.getBitmap().getByteCount() / 1024 + 1;
			}
		};
	}

	public static synchronized BitmapCache getInstance(Context context) {
		if (instance == null)
			instance = new BitmapCache();
		return instance;
	}

	/**
	 * Returns the cached drawable, or null after starting the task, which decodes the asset and
	 * puts it here.
	 */
	public BitmapDrawable get(String assetPath, ThumbnailLoadTask task) {
		BitmapDrawable drawable = drawables.get(assetPath);
		if (drawable == null)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return drawable;
	}

	void put(String assetPath, BitmapDrawable drawable) {
		drawables.put(assetPath, drawable);
	}
}
