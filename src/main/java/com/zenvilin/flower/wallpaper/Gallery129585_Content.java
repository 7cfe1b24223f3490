/*
 * Shows one gallery's photos in a swipeable pager, with one viewer fragment per entry of a
 * string-array resource, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. Caption visibility is a single activity-wide flag. It is pushed to fragments as pages
 * scroll, are selected or are toggled, and it is saved across recreation. Setting wallpaper first
 * goes through a storage-permission check. Once permission is granted, the photo is either
 * streamed from assets straight into WallpaperManager, or copied to the public pictures folder,
 * registered with the media store and offered through an ATTACH_DATA chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast only for a pending
 * direct set.
 */
package com.zenvilin.flower.wallpaper;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page-change listener; onCreate attaches it to the pager so scrolling and
 * selection keep captions in step.
 */
public class Gallery129585_Content extends AndromoActivity implements  ViewPager.OnPageChangeListener {

	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	
	/**
	 * Static, so one helper serves every instance of this activity; here it is used only by
	 * isParentReachable.
	 */
	private static AndromoActivity.ActivityHelper activityHelper = 
			new AndromoActivity.ActivityHelper();

	int currentIndex = -1;

	// Request code used for the storage permission request.
	private int permissionRequestCode;
	
	// Keeps track of whether or not the activity was instructed to load a given index.
	private boolean hasRequestedIndex = true;

	// These define which high level features are enabled/disabled.
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	/**
	 * When shareEnabled is false, neither the options menu nor the context menu gets a share
	 * entry, and createShareIntent returns null.
	 */
	private boolean shareEnabled = true;
	/**
	 * When captionsDefault is false, onCreateOptionsMenu removes the captions toggle.
	 */
	private boolean captionsDefault = true;
	
	// The receiver listens for wallpaper changes.
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
	/**
	 * Set to true just before a direct WallpaperManager.setStream call and cleared by the receiver
	 * after its toast or on IOException, so wallpaper changes made through the chooser route show
	 * no toast here.
	 */
	private boolean wallpaperSetPending = false;
	
	// Caption visibility state
	private boolean captionsVisible = captionsDefault;
	
	// Image cache shared with the photo viewers
	private BitmapCache imageCache = null;

	private Uri copyPhotoToPictures(int currentItem, boolean isWallpaper){
		String filename = "";
		String displayName = null;
		String extension = "";
		String fullAssetPath = getPhotoAssetPath(currentItem);
		if (fullAssetPath!="") {
			Uri assetUri = Uri.parse(fullAssetPath);
			if (assetUri!=null) {
				String assetFilename = assetUri.getLastPathSegment();
				// The extension keeps its leading dot: "rose.jpg" yields ".jpg".
				extension = assetFilename.substring(assetFilename.lastIndexOf("."));
				if (isWallpaper){
					if(assetFilename==null||"".equals(assetFilename)){
						filename="wallpaper";
						extension=".jpg";
					} else {
						extension = assetFilename.substring(assetFilename.lastIndexOf("."));
						filename = "wallpaper";
					}
				} else {
					if(assetFilename==null||"".equals(assetFilename)){
						filename="image";
						extension=".jpg";
					} else {
						filename = assetFilename;
					}
				}
				// prepare directory to save images/wallpapers
				File pictureDir;
				// The public pictures directory API exists from API 8 on; older builds build the
				// same location by hand from the storage root.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Natural Flower Wallpaper");
				} else {
					pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Natural Flower Wallpaper");
				}
				// The mkdirs result is not checked; if the folder cannot be created, opening the
				// output file throws the IOException handled below.
				if(!pictureDir.exists()) pictureDir.mkdirs();

				//prepare filename to save images/wallpapers
				String pictureUriString = pictureDir.getAbsolutePath();
				if(pictureUriString!=null) displayName = uniqueFileUri(pictureUriString, filename, extension);

				Uri targetUri = null;
				File toFile = null;
				if(displayName!=null){
					targetUri = Uri.parse(displayName);
					if(targetUri!=null) toFile = new File(targetUri.getPath());
				}

				// save to pictures directory
				if (toFile!=null) {
					try {
						// openFd gives a descriptor for the asset, and copyAssetToFile streams it
						// into the new file.
						copyAssetToFile(getResources().getAssets().openFd(fullAssetPath), toFile);
						// Asks the media scanner to index the new file, so that
						// setPhotoAsWallpaper can find it in the media store by path.
						Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
						sendBroadcast(mediaScannerIntent);
						return targetUri;
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed, so the caller registers and offers nothing.
						toFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return targetUri;
					}					
				} else {
					return targetUri;
				}
			}
		}
		return null;
	}

	private static String uniqueFileUri(String directory, String baseName, String extension) {
	    String finalName = baseName + extension;
	    File file = new File(directory, finalName);
	    int i = 0;
	    while (file.exists()) {
	        i++;
	        finalName = baseName + i + extension;
	        file = new File(directory, finalName);
	    }
	    return "file://" + directory + File.separator + finalName;
	}
	
	/**
	 * Entry point for both wallpaper menu actions. With the permission already granted, it sets
	 * the current photo at once. Otherwise it shows a rationale dialog whose OK button starts the
	 * request and whose Cancel button does nothing, or it requests directly. The result comes back
	 * through onRequestPermissionsResult.
	 */
	private void requestWritePermission(){
		// Request code 2 must match the literal 2 used for the direct request below and the case
		// in onRequestPermissionsResult.
		permissionRequestCode = 2;
		if(ContextCompat.checkSelfPermission(Gallery129585_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED){

			if(ActivityCompat.shouldShowRequestPermissionRationale(Gallery129585_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery129585_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
							default:
								break;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(Gallery129585_Content.this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.create()
						.show();
			} else {
				ActivityCompat.requestPermissions(Gallery129585_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}else{
			int currentItem = pager.getCurrentItem();
			setPhotoAsWallpaper(currentItem);
		}
	}

	/**
	 * Sets the captions of the {@link PhotoViewerFragment} at the given position.
	 * No effect if the index is out of range.
	 * 
	 * @param position Position
	 * @param visible Will be set to captions visible if true, or captions hidden if false.
	 * @param animate True if the caption visibility change should be animated.
	 */
	private void setFragmentCaptions (int position, boolean visible, boolean animate) {
		if ( (position >= 0) && (position < pagerAdapter.getCount()) ) {
			// instantiateItem returns the fragment already added for this position or creates one
			// through getItem, and it also refreshes fragmentReferences for that position.
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionsVisible(visible, animate);
			}
		}
	}

	/**
	 * Copy a given asset to a given file on the SD card.  The caller should ensure that the caller
	 * has permission to write to external storage.
	 * 
	 * @param photoAsset The asset to copy.
	 * @param photoFile The target file to write.
	 * 
	 * @throws IOException If the file copy failed.
	 */
	private static void copyAssetToFile(AssetFileDescriptor photoAsset, File photoFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		// The flag tells the finally block whether the copy failed. Only then are the streams
		// closed there; on success they are closed after the try, so that a close failure still
		// reaches the caller as an IOException.
		boolean copied = false;
		try {
		    // Transfer bytes from in to out
		    byte[] buf = new byte[8192];
			in = new BufferedInputStream(photoAsset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(photoFile));
		    int len;
		    // read returns -1 at end of stream; each pass writes only the len bytes actually read
		    // into the 8 KB buffer.
		    while ( (len = in.read(buf)) != -1) {
		       out.write(buf, 0, len);		       
		    }
		    copied = true;
		} catch (IOException e) {
			// Exception while copying the file
			e.printStackTrace();
			throw e;
		} finally {
			// Only clean up here when the copy did not complete
			if (!copied) {
				try {
					if (in != null) in.close();
			    	if (out != null) out.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		// This point is reached only when copied is true, so both streams were opened and are
		// non-null.
		try {
		    in.close();
	    	out.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Builds an image/jpeg ACTION_SEND whose stream is a content URI: the asset provider's
	 * authority followed by the full asset path. It is wrapped in a chooser titled share_using.
	 * The result is null when sharing is disabled or the index has no asset path.
	 */
	private Intent createShareIntent(int currentItem) {		
		Intent sharingIntent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("image/jpeg");
				
				String fullAssetPath = getPhotoAssetPath(currentItem);
				if (fullAssetPath!="") {
					sharingIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("content://com.zenvilin.flower.wallpaper.provider.FileAssetProvider/" + fullAssetPath));
				} else {
					sharingIntent = null;
				}
			}
			if (sharingIntent != null) {
				sharingIntent = Intent.createChooser(sharingIntent, getString(R.string.share_using));
			}
		}
		return sharingIntent;
	}

	/**
	 * Return the full asset path for the given photo in the details view.
	 * 
	 * @param currentItem The currently selected photo index.
	 * 
	 * @return The full asset path from the asset directory root.
	 */
	private String getPhotoAssetPath (int currentItem) {
		// The empty string is the "no photo" result. It covers an out-of-range index and an empty
		// array entry, and callers test for it before using the path. Index 0 with entry "a.jpg"
		// yields the gallery prefix followed by "a.jpg".
		String shareFullAssetPath = "";
		String[] fileNames = getResources().getStringArray(R.array.Gallery129585_photo_files);
		if ( (currentItem >= 0) &&
			 (currentItem < fileNames.length) &&
			 !"".equals(fileNames[currentItem]) ) {
			shareFullAssetPath = "Gallery129585/gallery_749434_693820_129585/" + fileNames[currentItem];
		}
		return shareFullAssetPath;
	}

	/**
	 * Sets the given photo as the device wallpaper.
	 * 
	 * @param currentItem The currently visible photo.
	 */
	@SuppressLint("NewApi")
	private void setPhotoAsWallpaper(int currentItem){
		if (wallpaperEnabled){
			// Below Gingerbread without set-as support, the asset is streamed directly to
			// WallpaperManager; every other device takes the copy-and-chooser route.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallbackHelper.isSetAsSupported()) {
				// Set the wallpaper directly from the asset
				String fullAssetPath = getPhotoAssetPath(currentItem);
				if (fullAssetPath != "") {
					InputStream in;
					try {
						// Raised before setStream so the WALLPAPER_CHANGED broadcast that follows
						// finds it set and shows the success toast.
						wallpaperSetPending = true;
						in = getResources().getAssets().open(fullAssetPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(in);
						} finally {
							// The asset stream is closed in finally whether or not setStream
							// succeeds.
							in.close();
						}
						getActivityTitleForAnalytics();
						Analytics.track("Photo",
								"Set as wallpaper",
								fullAssetPath);
						Analytics.track("Photo",
								"Set as wallpaper");
					} catch (IOException exception) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled){
				String fullAssetPath = getPhotoAssetPath(currentItem);
				if(fullAssetPath!=""){
					// ATTACH_DATA handlers are given a media-store content URI, which needs a real
					// file on storage, so the asset is copied out first.
					Uri uri = copyPhotoToPictures(currentItem, wallpaperEnabled);
					File sourceImageFile = new File(uri.getPath());
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					Uri imageContentUri = null;
					String absolutePath = sourceImageFile.getAbsolutePath();
					// Looks up a media-store row whose DATA column equals the copied file's path,
					// which exists if the scanner has already indexed it.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{MediaStore.Images.Media._ID},
							MediaStore.Images.Media.DATA + "=? ",
							new String[]{absolutePath}, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						imageContentUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
					} else {
						// Without a row, one is inserted for the file. If the copy left no file,
						// no URI is produced and nothing is offered.
						if (sourceImageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							imageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						} else {
							imageContentUri = null;
						}
					}
					if (cursor != null) cursor.close();
					if(imageContentUri!=null){
						intent.setDataAndType(imageContentUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// Grants the chosen app access to the content URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						Analytics.track("Photo",
								"Set picture as",
								fullAssetPath);
						Analytics.track("Photo",
								"Set picture as");
						try {
							startActivity(chooser);
						} catch(ActivityNotFoundException ex){
							// No activity can handle the chooser; fall back
							if(WallpaperFallbackHelper.hasFallbackHandler()){
								// Without a chooser, a fallback handler is tried first; failing
								// that, the asset is set directly as in the pre-Gingerbread
								// branch.
								WallpaperFallbackHelper.openWallpaperChooser(this);
							} else {
								try{
									if (fullAssetPath != "") {
										InputStream in;
										try {
											wallpaperSetPending = true;
											in = getResources().getAssets().open(fullAssetPath);
											WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
											try {
												wallpaperManager.setStream(in);
											} finally {
												in.close();
											}
											getActivityTitleForAnalytics();
											Analytics.track("Photo",
													"Set as wallpaper",
													fullAssetPath);
											Analytics.track("Photo",
													"Set as wallpaper");
										} catch (IOException exception) {
											wallpaperSetPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e){
									// Do nothing.
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Receives every ACTION_WALLPAPER_CHANGED while the activity lives, but toasts only when this
	 * activity started a direct set.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}	
	
	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// During a drag both the left page and the next page are visible, so both get the current
		// caption state without animation. On the last page, position + 1 equals the count and
		// setFragmentCaptions ignores it.
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.activeView = null;
		setFragmentCaptions(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics () {
		return getString(R.string.Gallery129585_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics () {
		return "Photo";
	}
	
	@Override
	protected int getDetailOverridesResId () {
		// Swaps each unpinned detail style for its pinned counterpart; any other style passes
		// through unchanged.
		int result = super.getDetailOverridesResId();
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		return result;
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
		return true;
	}
	
	
	
	@Override
	protected boolean isParentReachable() {
		return activityHelper.isParentReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected (MenuItem item) {
		// Group ids match those added in onCreateContextMenu: 1 starts the wallpaper permission
		// flow and 3 shares. Group 2 is consumed with no action, and other groups go to the
		// superclass.
		boolean result = true;
		int currentItem = pager.getCurrentItem();
		if (currentItem != -1) {
			switch (item.getGroupId()) {
				case (1):
					if (wallpaperEnabled) {
						requestWritePermission();
					}
					break;				
				case (2):
					break;				
				case (3):
					if (shareEnabled) {
						Intent sharingIntent = createShareIntent(currentItem);
						if (sharingIntent != null) {
							startActivity(sharingIntent);
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
			}			
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery129585_activity_title);

		if (savedInstanceState!=null) {
			// Restores the caption toggle saved under "CaptionState", defaulting to visible when
			// the key is absent.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;			
		}	
		imageCache = BitmapCache.getInstance(this);
		
		// Register for wallpaper change notifications.
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver must stay registered while a
        // direct wallpaper set can be pending.
        registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);
		// Set a small gap between two pages in view pager
	    pager.setPageMargin((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		int intentIndex = -1;		
		if (hasRequestedIndex) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The launching intent may name a starting photo under "index_position"; -1 means
				// none, and the pager then stays on page 0.
				intentIndex = extras.getInt("index_position", -1); 
			}
		}		
		
		if (intentIndex != -1) {
			// Jumps without smooth scrolling so the chosen photo shows at once.
			pager.setCurrentItem(intentIndex, false);
		}
		
		AdLoader.loadInto(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// The group id, not the item id, is what onContextItemSelected dispatches on.
			menu.add(1, Menu.NONE, 0, R.string.photo_context_menu_wallpaper);		
		}
		if (shareEnabled) {
			menu.add(3, Menu.NONE, 0, R.string.photo_context_menu_share);
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
	    
	    if ( menu != null ) {
	    	if (!captionsDefault) {
	    		// The menu resource is inflated in full, and disabled features are then removed
	    		// from it.
	    		menu.removeItem(R.id.captions);
	    	}
	    	if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
	    }
	    
	    if (shareEnabled) {
	    	// Share is added in code rather than inflated, using R.id.share so
	    	// onOptionsItemSelected can recognise it, and it is always shown as an action.
	    	MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
	    	if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				//noinspection ConstantConditions
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
	    }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperChangeReceiver);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
	    switch (item.getItemId()) {
	    	case R.id.captions:
	    		// The current page animates its change. Other live fragments are updated through
	    		// their weak references without animation, and fragments created later get the new
	    		// value through getItem.
	    		captionsVisible = !captionsVisible;	    		
	    		int currentPosition = pager.getCurrentItem();
	    		setFragmentCaptions(currentPosition, captionsVisible, true);
	    		for (int i = 0; i < pagerAdapter.getCount(); i ++) {
					WeakReference<Fragment> weak = pagerAdapter.fragmentReferences.get(i);
					// Positions never instantiated have no entry, and destroyed ones hold a
					// cleared reference; both give null and are skipped.
					PhotoViewerFragment fragment = weak != null ? (PhotoViewerFragment) weak.get() : null;
					if ( (i != currentPosition) && (fragment != null) ) {
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}
	    		break;
	    	case R.id.set_as_wallpaper:
				requestWritePermission();
				break;
	    	case R.id.share:
				startActivity(createShareIntent(pager.getCurrentItem()));
				break;
	    	default:
	    		result = super.onOptionsItemSelected(item);
	    }	    
	    return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case 2:
				// grantResults can be empty when the request is interrupted, so its length is
				// checked before reading the first result.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					setPhotoAsWallpaper(pager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
		if (savedInstanceState!=null) {
			// Uses the same "CaptionState" key and default as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}	
	
	
	@Override
	protected void onResume() {
		super.onResume();		
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState!=null) {
			// Saves the caption toggle so onCreate and onRestoreInstanceState can restore it after
			// recreation.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// The layout must provide R.id.pager and R.id.contentAdLayout, which onCreate looks up.
		setContentView(R.layout.photo_main);
	}

	/**
	 * FragmentStatePagerAdapter destroys off-screen fragments and keeps their saved state.
	 * fragmentReferences maps each position to a weak reference to its live fragment, so caption
	 * toggles can reach it without keeping it in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		@SuppressLint("UseSparseArrays")
		Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The map entry stays in place but is cleared, so later lookups find a null referent.
			WeakReference<Fragment> weak = fragmentReferences.get(position);
		    if (weak != null) {
		    	weak.clear();
		    }
		}		
		
		@Override
		public int getCount() {
			// The count comes from the photo files array; the titles and captions arrays are read
			// at the same positions, so each must be at least as long.
			return getResources().getStringArray(R.array.Gallery129585_photo_files).length;
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment photoViewer = null;
			Resources res = getResources();
			if (res != null) {
				String[] photos = res.getStringArray(R.array.Gallery129585_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery129585_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery129585_photo_captions);
				if ( photos != null && photoTitles != null && photoCaptions != null ) {
					// The fragment takes the caption state at creation time, so a recreated page
					// matches the current toggle, and it shares the activity's image cache.
					photoViewer = PhotoViewerFragment.newInstance("Gallery129585/gallery_749434_693820_129585/" + photos[position],
							photoTitles[position],
							photoCaptions[position],
							captionsVisible,
							imageCache);
				}
			}
			return photoViewer;
		}

		@Override 
		public Object instantiateItem(ViewGroup container, int position) {
		    // Any earlier reference for this position is cleared and replaced, so the map always
		    // points at the fragment the pager currently holds.
		    Object o = super.instantiateItem(container, position);
		    if (o != null) {
		    	PhotoViewerFragment viewer = (PhotoViewerFragment) o;
				WeakReference<Fragment> weak = fragmentReferences.get(position);
				if (weak != null) {
					weak.clear();
				}
				fragmentReferences.put(position, new WeakReference<Fragment>(viewer));
			}
		    return o;
		}
	}
}
