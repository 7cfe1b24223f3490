/*
 * Shows a grid of bundled photo thumbnails and lets the user open one, set it as wallpaper, or
 * share it from a long-press menu. onCreate sizes the thumbnails from the display and fills a
 * RecyclerView through PhotoAdapter, whose view holders open a detail screen on tap and build the
 * context menu on long press. onContextItemSelected passes the wallpaper choice through a
 * storage-permission check into setAsWallpaper, and onRequestPermissionsResult resumes it using
 * pendingItemId. setAsWallpaper either streams the asset straight to WallpaperManager or copies it
 * into the public Pictures folder and offers it to a "set as" chooser. The wallpaperSetPending
 * flag lets the receiver registered in onCreate show a success toast after a change this screen
 * started.
 */
package com.zenvilin.flower.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery129585 extends AndromoActivity {


	/**
	 * Set to 2 before asking for storage access; the rationale dialog's listener uses it as the
	 * request code, which onRequestPermissionsResult matches in its case 2.
	 */
	int pendingRequestCode;
	/**
	 * Adapter position of the long-pressed photo, kept across the asynchronous permission request
	 * so setAsWallpaper can be resumed with it.
	 */
	private int pendingItemId;

	/**
	 * -1 means unset; onCreate then loads the value from Preferences.
	 */
	int categoryId = -1;
	private int selectedIndex = -1;
	/**
	 * Fixed when the activity is constructed; it gates both the context-menu entry and the work in
	 * setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	/**
	 * Raised just before a direct WallpaperManager change so the receiver can tell that change
	 * apart, then lowered by the receiver or on failure.
	 */
	private boolean wallpaperSetPending = false;

	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	
	private static ActivityHelper activityHelper = new ActivityHelper();

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery129585_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	
	/**
	 * Reacts to the system wallpaper-changed broadcast, toasting once and clearing the flag only
	 * if this screen set the wallpaper.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	        	wallpaperSetPending = false;
			}
		}
	}

	private Uri copyPhotoToGallery(int itemId, boolean wallpaper) {
		String assetPath = getAssetPath(itemId);
		if (assetPath == "")
			return null;
		Uri srcUri = Uri.parse(assetPath);
		if (srcUri != null) {
			String filename = srcUri.getLastPathSegment();
			// The extension keeps its leading dot, so "a.b.jpg" gives ".jpg".
			String fileExt = filename.substring(filename.lastIndexOf("."));
			if (wallpaper) {
				if (filename == null || "".equals(filename)) {
					filename = "wallpaper";
					fileExt = ".jpg";
				} else {
					fileExt = filename.substring(filename.lastIndexOf("."));
					filename = "wallpaper";
				}
			} else {
				if (filename == null || "".equals(filename)) {
					filename = "image";
					fileExt = ".jpg";
				}
			}
			
			File parentDir;
			// Froyo added the public Pictures directory API; older releases build the same path by
			// hand.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				parentDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Natural Flower Wallpaper");
			} else {
				parentDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Natural Flower Wallpaper");
			}
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			String photoUri = parentDir.getAbsolutePath();
			if (photoUri != null) {
				photoUri = uniqueFileUri(photoUri, filename, fileExt);
			}
			Uri destUri = null;
			File dest = null;
			if (photoUri != null) {
				destUri = Uri.parse(photoUri);
				if (destUri != null) {
					dest = new File(destUri.getPath());
				}
			}
			if (dest != null) {
				try {
					copyStream(getResources().getAssets().openFd(assetPath), dest);				        	
					// Lets MediaStore learn of the new file, which setAsWallpaper later looks up
					// by path.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
					return destUri;
				} catch (IOException e) {
					e.printStackTrace();
					// A partial copy is removed, so nothing below registers or offers it.
					dest.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			return destUri;
			
		}
		return null;
	}

	/**
	 * Maps an item index to a path inside the gallery's asset folder. An empty array entry yields
	 * "", which callers treat as "no photo". An index past the array's end throws.
	 */
	private String getAssetPath(int itemId) {
    	String[] photoFiles = getResources().getStringArray(R.array.Gallery129585_photo_files);
        return !"".equals(photoFiles[itemId]) ? "Gallery129585/gallery_749434_693820_129585/" + photoFiles[itemId] : "";
    }

    private static String uniqueFileUri(String parentDir, String filename, String fileExt) {
    	int count = 0;
    	String fileName = filename + fileExt;
    	File file = new File(parentDir, fileName);
    	while (file.exists()) {
    		fileName = filename + Integer.toString(++count) + fileExt;
    		file = new File(parentDir, fileName);
    	}
    	return "file://" + parentDir + File.separator + fileName;        	
    }

    /**
     * Streams the asset into the file through an 8 KB buffer and closes both streams in finally.
     * Errors are rethrown so copyPhotoToGallery can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor src, File dst) throws IOException {
    	InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			int read;
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Pre-Gingerbread devices without set-as support get the asset streamed directly to
	 * WallpaperManager. Otherwise the photo is copied to the gallery, resolved to a MediaStore
	 * content Uri, and handed to an ACTION_ATTACH_DATA chooser so another app applies it.
	 */
	private void setAsWallpaper(int itemId) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallbackHelper.isSetAsSupported()) {
				String assetPath = getAssetPath(itemId);
		        if (assetPath != "") {
				    try {
				    	// The flag must be up before setStream, because the wallpaper-changed
				    	// broadcast may arrive as soon as the stream is applied.
				    	wallpaperSetPending = true;
				    	InputStream assetStream = getResources().getAssets().open(assetPath);
				    	try {
							WallpaperManager.getInstance(this).setStream(assetStream);
				    	} finally {
				    		assetStream.close();
				    	}
						getActivityTitleForAnalytics();
						Analytics.track("Photo", "Set as wallpaper", assetPath);
						Analytics.track("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
		        }        
	        } else if (wallpaperEnabled) {
				Uri photoUri = null;
				Intent intent = null;	
				String assetPath = getAssetPath(itemId);
		        if (assetPath != "") {
					Uri srcUri = copyPhotoToGallery(itemId, wallpaperEnabled);
					File srcFile = new File(srcUri.getPath());
					String photoPath = srcFile.getAbsolutePath();
					// Looks for an existing MediaStore row whose DATA column equals the copied
					// file's absolute path.
					Cursor photoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { photoPath }, null);
					if (photoCursor != null && photoCursor.moveToFirst()) {
						int id = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.MediaColumns._ID));
						photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (srcFile.exists()) {
						ContentValues cv = new ContentValues();
						cv.put(MediaStore.Images.Media.DATA, photoPath);
						photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
					}
					if (photoCursor != null)
						photoCursor.close();
		
					if (photoUri != null) {
						Intent intent2 = new Intent(Intent.ACTION_ATTACH_DATA);
						intent2.setDataAndType(photoUri, "image/*");
						intent2.putExtra("mimeType", "image/*");
						// The receiving app needs read and write grants on the content Uri to use
						// the image.
						intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			    		intent = Intent.createChooser(intent2, getString(R.string.set_as_chooser_title));
						// The chooser is started from the activity, but the flag lets it run in a
						// new task if needed.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						Analytics.track("Photo", "Set picture as", assetPath);
						Analytics.track("Photo", "Set picture as");
					}
		        }        
	        
				if (intent != null) {
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// For some reason no handler is available for the given intent action: act accordingly
				    	if (WallpaperFallbackHelper.hasFallbackHandler()) {
				    		WallpaperFallbackHelper.openWallpaperChooser(this);
				    	} else {
				    		try {
							    if (assetPath != "") {
								    try {
								    	wallpaperSetPending = true;
								    	InputStream assetStream = getResources().getAssets().open(assetPath);
								    	try {
											WallpaperManager.getInstance(this).setStream(assetStream);
								    	} finally {
								    		assetStream.close();
								    	}
										getActivityTitleForAnalytics();
										Analytics.track("Photo", "Set as wallpaper", assetPath);
										Analytics.track("Photo", "Set as wallpaper");
									} catch (IOException e2) {
										wallpaperSetPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
							    }
					    	} catch (NullPointerException npe) {}
				    	}
				    }
				}
	        }
		}
	}    

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected boolean isParentReachable() {
		return activityHelper.isParentReachable(this, "material");
	}


	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The receiver registered here is unregistered in onDestroy; the two calls must stay
		// paired.
		IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

		
		if (categoryId == -1)
			categoryId = Preferences.getCategoryId(this);

		setToolbarTitle(R.string.Gallery129585_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			
			// Worked example: on a 1000x1920 display, min(333, 640) is 333, and 1000/333 gives 3
			// columns. Since 3 is less than 3.003, that rounds up to 4, and the final thumbnail
			// size is 1000/4 = 250. On 1080x1920 it stays at 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < display.getWidth() / (double) thumbnailSize) {
				columnCount += 1;
			}
			// The size is recomputed so that the columns exactly fill the width.
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);


			// layoutStyle 1 gives a grid with columnCount columns; 0 or any other value gives a
			// single list column.
			switch (layoutStyle) {
				case 0: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				case 1: {
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				}
				default: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
			}
			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoAdapter(this);
			
			// Spacing is added only to the grid layout.
			if (layoutStyle == 1)
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));			

			recyclerView.setAdapter(adapter);

		}
		
		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadInto(this, contentAdLayout);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		// The item id is the adapter position, set in onCreateContextMenu. -1 is RecyclerView's
		// "no position" for an unbound holder, so it goes to the superclass.
		int itemId = item.getItemId();
		if (itemId == -1)
			return super.onContextItemSelected(item);

		// The group id selects the action: 1 sets the wallpaper and 3 shares. These match the
		// groups used in onCreateContextMenu.
		switch (item.getGroupId()) {
			case 1: {
				if (wallpaperEnabled) {
					pendingRequestCode = 2;
					pendingItemId = itemId;
					// With the permission already granted, the wallpaper is set right away.
					// Otherwise the request ends this call and onRequestPermissionsResult
					// continues later.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Explain why storage access is needed before asking again
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only the OK button requests the permission; cancel drops the
									// action.
									if (which == DialogInterface.BUTTON_POSITIVE) {
										ActivityCompat.requestPermissions(Gallery129585.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
									}
								}
							};
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
							break;
						}
						ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
						break;
					}
					setAsWallpaper(pendingItemId);
				}
				break;
			}
			case 2: {
				break;
			}
			case 3: {
				if (shareEnabled) {
					Intent intent = null;
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					String assetPath = getAssetPath(itemId);
					if (assetPath != "") {
						// The share target gets a content Uri made from the asset path under the
						// app's provider authority, rather than a copied file.
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.zenvilin.flower.wallpaper.provider.FileAssetProvider/" + assetPath));
						intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
					}
					if (intent != null)
						startActivity(intent);
				}
				break;
			}
			default: {
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingItemId);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

    PhotoAdapter adapter;
    
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutStyle = 1;
    
    
    /**
     * Each position shows the thumbnail from photo_index_files. The same position is used as the
     * item id that getAssetPath looks up in photo_files, so the two arrays must match entry by
     * entry.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

    	public final class PhotoViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			public PhotoViewHolder(View view) {
				super(view);
				view.setOnClickListener(this);
				// The long-press menu is attached only when at least one of its actions is
				// available.
				if (wallpaperEnabled || shareEnabled)
					view.setOnCreateContextMenuListener(this);
				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square thumbnail of the size computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View view) {
				int itemPosition = getAdapterPosition();
				Intent intent = null;
				try {
					// The detail screen is loaded by class name and receives the tapped position
					// as "index_position". If the class cannot be found, the tap does nothing.
					Class<?> cls = Class.forName("com.zenvilin.flower.wallpaper.Gallery129585_Content");
					intent = new Intent(Gallery129585.this, cls);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", itemPosition);
					Navigator.navigate(Gallery129585.this, intent);
				} catch (ClassNotFoundException cnfe) {
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position becomes the menu item id that onContextItemSelected reads
				// back.
				final int itemId = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled)
					menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
				if (shareEnabled)
					menu.add(3, itemId, 0, R.string.photo_context_menu_share);
			}

		}


		private final LayoutInflater inflater;
		private Context context;
		private BitmapCache imageCache = null;

		int photoIndexResId = R.array.Gallery129585_photo_index_files;


		public PhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageCache = BitmapCache.getInstance(this.context);
		}

		/**
		 * Field initializers run before the constructor body, in textual order. photoIndexResId is
		 * therefore already set here, and the outer activity supplies getResources().
		 */
		Resources resources = getResources();
    	String[] photoFiles = resources.getStringArray(photoIndexResId);


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			RecyclerView.ViewHolder vh = new PhotoViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			PhotoViewHolder holder = (PhotoViewHolder)viewHolder;
			if (holder == null || holder.thumbnail == null) {
				return;
			}

			String thumbnail = "Gallery129585/gallery_749434_693820_129585/" + photoFiles[position];
			ThumbnailLoadTask thumbnailTask = new ThumbnailLoadTask(holder.thumbnail, thumbnail);
			// The asset path is stored as the view's tag before the cache lookup. On a cache hit
			// the drawable is shown at once and the tag is cleared. On a miss the tag keeps the
			// path, and thumbnailTask, passed to the cache, is left to fill the view.
			holder.thumbnail.setTag(thumbnail);
			BitmapDrawable cachedImage = imageCache.get(thumbnail, thumbnailTask);
			if (cachedImage != null) {
				holder.thumbnail.setImageDrawable(cachedImage);
				holder.thumbnail.setTag(null);
			}
		}

		@Override
		public int getItemCount() {
		    // The number of rows equals the number of entries in photo_index_files.
		    return photoFiles.length;
		}
	}        

}
