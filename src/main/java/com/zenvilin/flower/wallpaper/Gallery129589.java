/*
 * Shows bundled asset photos as square thumbnails in a grid or list, opens the content screen at a
 * tapped photo, and offers a long-press menu to set a photo as wallpaper or share it. onCreate
 * sizes thumbnails from the display, builds PhotoAdapter and registers SetSuccessReceiver;
 * PhotoAdapter binds thumbnail asset paths through BitmapCache, and its view holders build a
 * context menu whose item id carries the photo position. onContextItemSelected routes the
 * wallpaper action through the storage permission check and keeps the position in pendingItemId so
 * onRequestPermissionsResult can resume it. applyPhotoAsWallpaper then either streams the asset
 * into WallpaperManager or exports it with exportPhoto and hands a MediaStore URI to a set-as
 * chooser, while wallpaperSetPending tells the receiver when to show the success toast.
 */
package com.zenvilin.flower.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.BaseColumns;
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

public class Gallery129589 extends AndromoActivity
{
	/**
	 * Static, so every instance of this activity shares one helper; only isParentReachable uses it
	 * here.
	 */
	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

	protected RecyclerView.LayoutManager layoutManager;

	// -1 until read from the preferences
	int viewMode = -1;

	/**
	 * Supplies one thumbnail row per entry of the index string array; positions here are the same
	 * positions later passed to photoPath, so the index array and
	 * R.array.Gallery129589_photo_files must list photos in the same order.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter 
	{
		// declare all member variables
		private Context context;
		private final LayoutInflater inflater;
		private BitmapCache cache = null;
		int arrayRes = R.array.Gallery129589_photo_index_files;
		Resources resources = getResources();
		/**
		 * Initialised when the adapter is constructed, so the array is read once per adapter
		 * rather than on every bind.
		 */
		String photoFiles[] = resources.getStringArray(arrayRes);

		// constructor
		public PhotoAdapter(Context context) 
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			cache = BitmapCache.getInstance(context);
		}
		
		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public final int getItemCount()
		{
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
			
			// Guards against a layout without an R.id.thumbnail view, in which case the row binds
			// nothing.
			if (photoHolder != null && photoHolder.thumbnail != null)
			{
				// asset paths are relative to ./assets
				String assetPath = "Gallery129589/gallery_749434_693820_129589/" + photoFiles[position];

				ThumbnailLoadTask loadTask = new ThumbnailLoadTask(photoHolder.thumbnail, assetPath);
				// The tag records which asset path this recycled view currently wants, set before
				// the cache lookup so the pending load task can be matched to the right view.
				photoHolder.thumbnail.setTag(assetPath);

				BitmapDrawable currentDrawable = cache.get(assetPath, loadTask);

				// When the cache already holds the drawable it is shown at once and the tag is
				// cleared, because no load for this view is outstanding.
				if (currentDrawable != null)
				{
					photoHolder.thumbnail.setImageDrawable(currentDrawable);
					photoHolder.thumbnail.setTag(null);
				}
			}
		}

		// Create new views (invoked by the layout manager)
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// create a new view
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);

			RecyclerView.ViewHolder vh = new PhotoViewHolder(v);
			
			return vh;
		}

		// This will display a photo in the list
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;

			public PhotoViewHolder(View view)
			{
				super(view);
				view.setOnClickListener(this);

				// The long-press listener is attached only when at least one menu action exists,
				// so with both wallpaper and share disabled a long press shows no empty menu.
				if (wallpaperEnabled || shareEnabled)
				{
					view.setOnCreateContextMenuListener(this);
				}

				// load the thumbnail image
				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

				if (thumbnail != null)
				{
					// thumbSize is computed in onCreate before the adapter is created, so every
					// holder gets the same square size; for a 1000x1800 display it ends up
					// 250x250.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}

			@Override
			public final void onClick(View view)
			{
					// The adapter position is read at click time rather than cached, so it stays
					// correct after items move.
					int position = getAdapterPosition();
					
					try
					{
						// Open the content activity starting with the selected photo
						Class<?> contentActivityClass = Class.forName("com.zenvilin.flower.wallpaper.Gallery129589_Content");

						Intent i = new Intent(Gallery129589.this, contentActivityClass);
						
						// clear the activities above the content activity when it is already running
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						// start the content activity on whichever photo the user selected
						i.putExtra("index_position", position);

						Navigator.navigate(Gallery129589.this, i);
					}
					catch (ClassNotFoundException e)
					{
					}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				// The position becomes the menu item id and the group id selects the action, which
				// is how onContextItemSelected recovers both from a single MenuItem.
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				// group 1: set as wallpaper
				if (wallpaperEnabled)
				{
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}

				// group 3: share
				if (shareEnabled)
				{
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}

			}

		}
	}

	private int lastIndex = -1;

	private final BroadcastReceiver wallpaperChangedReceiver = new SetSuccessReceiver();
	/**
	 * False on devices where DeviceCapabilities reports no wallpaper support, which hides the
	 * wallpaper menu entry and makes applyPhotoAsWallpaper return at once.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;

	// Set while a wallpaper change started here waits for the system's confirmation
	private boolean wallpaperSetPending = false;
	private int thumbSize = 0;
	
	// declare the RecyclerView
	protected RecyclerView recyclerView;

	private int columnCount = 0;
	
	// Request code used when the rationale dialog asks for the storage permission
	int permissionRequestCode;

	private Uri exportPhoto(int whichPhoto, boolean external)
	{
		Uri destination = null;

		String filePath = photoPath(whichPhoto);

		if (filePath != "")
		{
			Uri uriAsset = Uri.parse(filePath);

			if (uriAsset != null)
			{
				File saveFile = null;

				String assetFileName = uriAsset.getLastPathSegment();
				String assetFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
		
				if (external)
				{
					if (assetFileName != null && !"".equals(assetFileName))
					{
						assetFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
						assetFileName = "wallpaper";
					}
					else
					{
						assetFileName = "wallpaper";
						assetFileExtension = ".jpg";
					}
				}
				else
				{
					if (assetFileName == null || "".equals(assetFileName))
					{
						assetFileName = "image";
						assetFileExtension = ".jpg";
					}
				}

				File outputDir = null;

				// Uses the public Pictures directory API when the platform has it, otherwise
				// builds the same Pictures path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Natural Flower Wallpaper");

				}
				else
				{
					outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Natural Flower Wallpaper");

				}

				if (!outputDir.exists())
				{
					outputDir.mkdirs();
				}

				String outputDirPath = outputDir.getAbsolutePath();

				if (outputDirPath != null)
				{
					String outputFilePath = uniqueFilePath(outputDirPath, assetFileName, assetFileExtension);

					if (outputFilePath != null)
					{
						destination = Uri.parse(outputFilePath);
						
						if (destination != null)
						{
							saveFile = new File(destination.getPath());
						}
					}
				}

				if (saveFile != null)
				{
					try
					{
						// openFd reads the asset through a file descriptor, and copyAssetToFile
						// closes the streams it opens.
						copyAssetToFile(getResources().getAssets().openFd(filePath), saveFile);

						// The scan broadcast asks the media scanner to index the new file, so it
						// can appear in MediaStore for the lookup in applyPhotoAsWallpaper.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

						mediaScanIntent.setData(destination);

						sendBroadcast(mediaScanIntent);
					}
					catch (IOException e)
					{
						
						e.printStackTrace();

						// A partial copy is removed, so applyPhotoAsWallpaper registers and offers
						// nothing.
						saveFile.delete();

						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return destination;
	}

	/**
	 * Sets the photo at whichPhoto as wallpaper by one of two routes. Older platforms without
	 * set-as support stream the asset straight into WallpaperManager; otherwise the photo is
	 * exported, resolved to a MediaStore content URI, and offered to a set-as chooser, falling
	 * back to a direct set or a wallpaper chooser when no app handles the intent.
	 */
	private void applyPhotoAsWallpaper(int whichPhoto)
	{
		if (!(wallpaperEnabled))
		{
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !(WallpaperFallbackHelper.isSetAsSupported()))
		{
			String filePath = photoPath(whichPhoto);

			if (filePath != "")
			{
				try
				{
					// Raised before setStream so the wallpaper-changed broadcast that follows is
					// recognised by SetSuccessReceiver; it is lowered again if the set fails, so a
					// later unrelated change shows no success toast.
					wallpaperSetPending = true;

					InputStream is = getResources().getAssets().open(filePath);

					try
					{
						WallpaperManager.getInstance(this).setStream(is);
					}
					finally
					{
						is.close();
					}
					getActivityTitleForAnalytics();
					Analytics.track("Photo", "Set as wallpaper", filePath);
					Analytics.track("Photo", "Set as wallpaper");
				}
				catch (IOException e)
				{
					wallpaperSetPending = false;
					Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
		else if (wallpaperEnabled)
		{
			String filePath = photoPath(whichPhoto);

			if (filePath != "")
			{
				// wallpaperEnabled is always true on this branch, so the exported file is named
				// "wallpaper" with the asset's extension.
				Uri destinationUri = exportPhoto(whichPhoto, wallpaperEnabled);

				Uri targetUri = null;

				File targetFile = new File(destinationUri.getPath());

				String targetPath = targetFile.getAbsolutePath();

				ContentResolver cr = getContentResolver();

				// Looks for an existing MediaStore row whose DATA column equals the exported
				// file's absolute path, which reuses the entry the media scanner may already have
				// created.
				Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
				{ BaseColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]
				{ targetPath }, null);

				if (cursor != null && cursor.moveToFirst())
				{
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

					targetUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				}
				else if (targetFile.exists())
				{

					ContentValues values = new ContentValues();

					values.put(MediaStore.Images.Media.DATA, targetPath);

					targetUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}

				if (cursor != null)
				{
					cursor.close();
				}

				if (targetUri != null)
				{
					// ATTACH_DATA with an image type lets apps that take "set picture as" offer
					// themselves; the grant flags let the chosen app open the content URI.
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

					intent.setDataAndType(targetUri, "image/*");
					
					intent.putExtra("mimeType", "image/*");
					
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					
					// NEW_TASK is added to the chooser intent before it is started.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					Analytics.track("Photo", "Set picture as", filePath);
					Analytics.track("Photo", "Set picture as");

					try
					{
						startActivity(chooserIntent);
					}
					catch (ActivityNotFoundException e)
					{
						if (!WallpaperFallbackHelper.hasFallbackHandler())
						{
							try
							{
								// attempt synchronous fallback
								if (filePath != "")
								{
									try
									{
										// Same pending-flag rule as the direct path above: set
										// before setStream, cleared on IOException.
										wallpaperSetPending = true;
										InputStream is = getResources().getAssets().open(filePath);
										try
										{
											WallpaperManager.getInstance(this).setStream(is);
										}
										finally
										{
											is.close();
										}
										getActivityTitleForAnalytics();
										Analytics.track("Photo", "Set as wallpaper", filePath);
										Analytics.track("Photo", "Set as wallpaper");
									}
									catch (IOException ioE)
									{
										wallpaperSetPending = false;
										Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
										toast.show();
									}
								}
							}
							catch (NullPointerException currentE)
							{

							}

						}
						else
						{
							WallpaperFallbackHelper.openWallpaperChooser(this);
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery129589_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		Resources resources = getResources();
		String[] classNamesArray = resources.getStringArray(R.array.activity_000_classes);

		return classNamesArray;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Item id -1 means no photo position was attached, so the base class handles the item.
		boolean result = false;

		int which = item.getItemId();

		if (which == -1)
		{
			result = super.onContextItemSelected(item);
		}
		else
		{
			// The group ids match those used in onCreateContextMenu: 1 sets as wallpaper and 3
			// shares; group 2 is consumed without action.
			switch (item.getGroupId())
			{
				// set as wallpaper
				case 1:
					if (wallpaperEnabled)
					{
						// attempt writing to file first, so we can pull photo via media URI
						permissionRequestCode = 2;
						// store the which item id
						pendingItemId = which;
						int permissionCheck = ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (permissionCheck != PackageManager.PERMISSION_GRANTED)
						{
							// When the system says a rationale should be shown, a dialog explains
							// the need first and only the OK button requests the permission;
							// Cancel drops the pending wallpaper action.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								String message = getString(R.string.file_save_permission_request);

								DialogInterface.OnClickListener dialogClickListener;

								dialogClickListener = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										switch (which)
										{
											case DialogInterface.BUTTON_POSITIVE:
											{
												//Yes button clicked
												ActivityCompat.requestPermissions(Gallery129589.this,
														new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
											}
											break;
											case DialogInterface.BUTTON_NEGATIVE:
											{
												//No button clicked

												//nothing to do
											}
											break;
										}
									}
								};

								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

								builder.setMessage(message)
									   .setPositiveButton(android.R.string.ok, dialogClickListener)
									   .setNegativeButton(android.R.string.cancel, dialogClickListener)
									   .create()
									   .show();
							}
							else
							{
								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(this,
										new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);

							}
						}
						else
						{
							// Permission already granted, so the wallpaper is applied immediately
							// for the stored position.
							applyPhotoAsWallpaper(pendingItemId);
						}
					}

					result = true;

					break;

				case 2:

					result = true;

					break;

				// share
				case 3:
					if (shareEnabled)
					{
						Intent shareIntent = null;

						if (shareEnabled)
						{
							shareIntent = new Intent(Intent.ACTION_SEND);

							shareIntent.setType("image/jpeg");

							// The item id is the photo position, mapped to its asset path; a blank
							// entry in the photo array yields "" and the share is skipped.
							String filePath = photoPath(which);

							if (filePath != "")
							{
								// The asset path is appended to this app's FileAssetProvider
								// authority so receiving apps can read the image through a content
								// URI.
								Uri u = Uri.parse("content://com.zenvilin.flower.wallpaper.provider.FileAssetProvider/" + filePath);
								
								shareIntent.putExtra(Intent.EXTRA_STREAM, u);

								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							}
							else
							{
								shareIntent = null;
							}
						}

						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}

					result = true;

					break;

				default:

					result = super.onContextItemSelected(item);

					break;
			}

		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperChangedReceiver, filter);

		if (viewMode == -1)
		{
			viewMode = Preferences.getViewMode(this);
		}

		setToolbarTitle(R.string.Gallery129589_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null)
		{
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// display size in pixels
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			// Thumbnails start at a third of the shorter screen side, then the column count is
			// rounded up and the size recomputed to fill the width. Example: 1000x1800 gives
			// min(333, 600) = 333, 1000 / 333 = 3 columns, 3 < 3.003 so 4 columns, then 1000 / 4 =
			// 250 px thumbnails; 1080x1920 gives 360, exactly 3 columns, and stays 360.
			thumbSize = Math.min(screenWidth/3, screenHeight/3);
			columnCount = display.getWidth() / thumbSize;

			if (columnCount < ((double) display.getWidth() / (double) thumbSize))
			{
				columnCount = columnCount + 1;
			}

			thumbSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
			// layoutStyle, not viewMode, picks the layout manager; any value other than 1 falls
			// back to a vertical list.
			switch (layoutStyle)
			{
				// list
				case 0:
				{
					// generate the layout manager auto-magically
					layoutManager = new LinearLayoutManager(this);
				}
				break;
				// grid
				case 1:
				{
					// generate the layout manager auto-magically
					layoutManager = new GridLayoutManager(this, columnCount);

				}
				break;
				default:
				{
					// generate the layout manager auto-magically
					layoutManager = new LinearLayoutManager(this);
				}
					break;
			}

			// add the layout manager to the recyclerView object
			recyclerView.setLayoutManager(layoutManager);
			// generate the adapter
			adapter = new PhotoAdapter(this);

			if (layoutStyle == 1)
			{
				// Spacing decoration is only added for the grid, since the list layout has no
				// columns to separate.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);

		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);

		AdLoader.loadInto(this, layout);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only request code 2, the storage request from the wallpaper menu, is handled here; other
		// codes go to the base class.
		switch (requestCode)
		{
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// permission was granted, set the pending photo
					applyPhotoAsWallpaper(pendingItemId);
				}

				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	PhotoAdapter adapter;

	private int pendingItemId;

	// 0 = list, 1 = grid
	private int layoutStyle = 1;

	private static String uniqueFilePath(String directory, String fileName, String extension)
	{
		String uniqueFilePath = null;

		String currentFileName = fileName + extension;
		File destFile = new File(directory, currentFileName);

		// prevent overwriting
		int index = 0;

		while (destFile.exists())
		{
			index++;
			// i=0 is base file
			currentFileName = fileName + index + extension;
			destFile = new File(directory, currentFileName);

		}

		uniqueFilePath = "file://" + directory + File.separator + currentFileName;

		return uniqueFilePath;
	}

	/**
	 * Receives every wallpaper-changed broadcast while the activity exists.
	 */
	private final class SetSuccessReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Only report success for wallpaper changes started from this screen
			if (wallpaperSetPending)
			{

				// Cleared on the first broadcast, so each wallpaper request started here shows at
				// most one success toast.
				wallpaperSetPending = false;
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	/**
	 * Copies the asset's bytes to destinationFile in 8 KiB chunks, overwriting any existing file.
	 * Any IOException is logged and rethrown to the caller, including one thrown while closing;
	 * closing the buffered output also flushes its last chunk.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File destinationFile) throws IOException
	{
		InputStream bis = null;
		OutputStream bos = null;
		try
		{
			byte[] buffer = new byte[8192];
			bis = new BufferedInputStream(afd.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(destinationFile));

			int read;
			while ((read = bis.read(buffer)) != -1)
			{
				bos.write(buffer, 0, read);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (bis != null)
				{
					bis.close();
				}
				if (bos != null)
				{
					bos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a photo position to its path under the Gallery129589 assets folder, using the
	 * full-photo array rather than the thumbnail index array. A blank array entry yields "", which
	 * each caller checks before using the path.
	 */
	private String photoPath(int whichPhoto)
	{
		Resources resources = getResources();

		String[] photoFiles = resources.getStringArray(R.array.Gallery129589_photo_files);

		String filePath = "";

		if (!"".equals(photoFiles[whichPhoto]))
		{
			filePath = "Gallery129589/gallery_749434_693820_129589/" + photoFiles[whichPhoto];
		}

		return filePath;
	}

}
