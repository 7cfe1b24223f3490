/*
 * Shows a gallery's photos in a swipeable pager, one fragment per entry of the photo-file string
 * array, with caption toggling, sharing and set-as-wallpaper actions. Caption visibility lives in
 * captionsVisible, is saved in the instance state, and is pushed to pages when they scroll, when
 * they are selected, or when the menu toggles it. Sharing hands a chooser a content URI built from
 * the photo's asset path. Setting a wallpaper first checks the external-storage write permission,
 * then copies the asset to the public Pictures folder, registers it with the media store and
 * offers an attach-data chooser, falling back to writing the asset straight to the wallpaper
 * manager; a broadcast receiver shows a toast on success while wallpaperSetPending is set.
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
import android.support.v7.app.AlertDialog;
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

public class Gallery129589_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy; the same final instance is used for
     * both calls.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
    /**
     * Fields initialize in declaration order, so captionsVisible copies captionsEnabled and starts
     * as true.
     */
    private boolean  captionsEnabled = true,  captionsVisible = this.captionsEnabled;
    private BitmapCache imageCache = null;
    /**
     * wallpaperEnabled is fixed when the activity is constructed, from the device capability
     * check; when it is false the wallpaper menu item is removed and applyPhotoAsWallpaper does
     * nothing.
     */
    private boolean shareEnabled = true, restorePosition = true, wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    int selectedIndex = -1;
    /**
     * Set just before the wallpaper stream is written, and cleared when that write throws
     * IOException or when the change broadcast arrives.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Set to 2 each time setWallpaperWithPermission runs, matching the code that
     * onRequestPermissionsResult checks.
     */
    private int permissionRequestCode;

    @Override
    public void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
        if (outState != null)
          outState.putBoolean("CaptionState", this.captionsVisible);
     }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
       // Code 2 is the request code setWallpaperWithPermission uses; on a grant the page now in
       // view is applied as wallpaper. A denial or an empty result, as from a cancelled request,
       // does nothing, and any other code goes to the superclass.
       switch (requestCode)
       {
          case 2:
             if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                this.applyPhotoAsWallpaper(this.pager.getCurrentItem());
        break;
          default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
       }
     }
    @Override
    protected void onStart() { super.onStart(); }
    @Override
    protected void onResume() { super.onResume(); }
    @Override
    protected void onPause() { super.onPause(); }
    @Override
    protected void onStop() { super.onStop(); }
    @Override
    protected boolean getHandleCustomWindowColor() { return false; }
    @Override
    protected boolean isDetailActivity() { return true; }
    @Override
    public String[] getParentClassNamesArray() { return this.getResources().getStringArray(R.array.activity_000_classes); }
    @Override
    protected boolean isParentReachable() { return Gallery129589_Content.activityHelper.isParentReachable(this, "material"); }
    @Override
    protected int getDetailOverridesResId() {
    // Maps each of the two unpinned detail styles to its pinned counterpart, e.g. UnpinnedNoImage
    // becomes PinnedNoImage; any other style passes through unchanged.
    final int originalStyle = super.getDetailOverridesResId();
    int result;
       if (originalStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) result = R.style.DetailOverrides_PinnedWithBackgroundImage;
       else if (originalStyle == R.style.DetailOverrides_UnpinnedNoImage) result = R.style.DetailOverrides_PinnedNoImage;
       else result = originalStyle;
       return result;
     }
    @Override
    protected boolean isToolbarEnabled() { return true; }
    @Override
    protected void setContentView() { this.setContentView(R.layout.photo_main); }
    @Override
    protected String getActivityTypeForAnalytics() { return "Photo"; }
    @Override
    protected String getActivityTitleForAnalytics() { return this.getString(R.string.Gallery129589_activity_title); }
    @Override
    public void onBackPressed() { super.onBackPressed(); }
    @Override
    public final void onPageScrollStateChanged(int i) {
   }
    @Override
    public final void onPageSelected(int i) {
     // Clears the pager's activeView before refreshing the caption state of page i.
     this.pager.activeView = null;
     this.updateFragmentState(i, this.captionsVisible, false);
    }
    @Override
    public final void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
       // While scrolling, both the page at pos and the page sliding in at pos + 1 are on screen,
       // so both get the current caption state; updateFragmentState ignores pos + 1 when it is
       // past the last page.
       updateFragmentState(pos, this.captionsVisible, false);
       this.updateFragmentState(pos + 1, this.captionsVisible, false);
    }
    /**
     * Silently skips positions outside 0 to count minus 1. instantiateItem returns the fragment
     * the adapter already holds for that position or creates one, and records it in fragmentRefs,
     * so this call can build a page as a side effect.
     */
    private void updateFragmentState(int pos, boolean visible, boolean animationEnabled) {
       if (pos >= 0)
       {
          if (pos < this.pagerAdapter.getCount())
          {
          PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, pos);
                if (fragment != null)
                  fragment.setCaptionsVisible(visible, animationEnabled);
         }
       }
     }
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       this.setToolbarTitle(R.string.Gallery129589_activity_title);
       // A saved bundle wins over the default; the fallback of true applies only when the bundle
       // lacks the key.
       if (savedInstanceState != null)
          this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
       else
          this.captionsVisible = this.captionsEnabled;
       // This single cache instance is passed to every page fragment through getItem.
       this.imageCache = BitmapCache.getInstance(this);
       IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
       this.registerReceiver(this.wallpaperChangedReceiver, intentFilter);
       // Pages are built lazily by getItem as the pager asks for them.
       this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
       this.pager = (PhotoViewPager) this.findViewById(R.id.pager);
       // The gap is 16dp in pixels, e.g. 32 px at density 2.0.
       this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
       this.pager.setAdapter(this.pagerAdapter);
       // The activity receives selection and scroll events so that pages keep the shared caption
       // state.
       this.pager.setOnPageChangeListener(this);
       int selectPage = -1;
       // Jumps to the "index_position" extra only when restorePosition is set and the extra is
       // present; with no extras, or a value of -1, the pager stays on page 0. Passing false skips
       // the scroll animation.
       if ((this.restorePosition) && ((selectPage = this.getIntent().getExtras() != null ? this.getIntent().getExtras().getInt("index_position", -1) : -1) != -1))
         this.pager.setCurrentItem(selectPage, false);
        AdLoader.loadInto(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }
    @Override
    public void onDestroy() {
    super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
       inflater.inflate(R.menu.photo_viewer_options_menu, menu);
       if (menu != null) {
          // Hides the caption toggle and the wallpaper item when those features are off.
          if (!this.captionsEnabled) menu.removeItem(R.id.captions);
          if (!this.wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
       }
       if (this.shareEnabled) {
          // The share item is added in code rather than from the menu resource, and is pinned to
          // the action bar with its icon.
          MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
          if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
             if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
                }
             }
       }
       return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       boolean handled;
        switch (item.getItemId()) {
          case R.id.captions:
          // The toggle flips the shared flag, animates the change on the page in view, and applies
          // it without animation to every other page the adapter still holds a live reference to;
          // pages built later read the flag in getItem.
          this.captionsVisible = !this.captionsVisible;
        int id = this.pager.getCurrentItem();
        this.updateFragmentState(id, this.captionsVisible, true);
         for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
           // A fragment that has been destroyed or collected yields null here and is skipped.
           final WeakReference<Fragment> fragRef = this.pagerAdapter.fragmentRefs.get(i);
                  final PhotoViewerFragment fragment = (PhotoViewerFragment)(fragRef != null ? fragRef.get() : null);
               if (i != id && fragment != null) {
                    fragment.setCaptionsVisible(this.captionsVisible, false);
                }
             }
          handled = true;
        break;
         case R.id.set_as_wallpaper:
           setWallpaperWithPermission();
          handled = true;
        break;
          case R.id.share:
          this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
            handled = true;
        break;
          default:
          handled = super.onOptionsItemSelected(item);
        break;
      }
         return handled;
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
       // The group id carries the action, 1 for wallpaper and 3 for share, while the item id is 0
       // for both; onContextItemSelected switches on the group.
       if (this.wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
       if (this.shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    int photoIndex = this.pager.getCurrentItem();
    boolean retVal;
       if (photoIndex != -1)
       {
          switch (item.getGroupId())
          {
             case 1:
               if (this.wallpaperEnabled) setWallpaperWithPermission();
                retVal = true;
             break;
            case 2:
               retVal = true;
              break;
             case 3:
                if (this.shareEnabled) {
            Intent shareIntent = this.createShareIntent(photoIndex);
                    if (shareIntent  != null) this.startActivity(shareIntent);
               }
               retVal = true;
                break;
             default:
               retVal = super.onContextItemSelected(item);
               break;
          }
       }
       else retVal = super.onContextItemSelected(item);
       return retVal;
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       // Restores caption visibility before the superclass restores the view state.
       if (savedInstanceState != null)
          this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
       super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Returns the asset path of the photo at an index inside the gallery folder, or the empty
     * string when the index is out of range or its file name entry is empty; callers compare
     * against the empty string to mean that there is no photo.
     */
    private String getPhotoAssetPath(int photoIndex) {
    String photoAssetPath = "";
        Resources resources = this.getResources();
        String[] photoFilenamesArray = resources.getStringArray(R.array.Gallery129589_photo_files);
        if ((photoIndex >= 0) && (photoIndex < photoFilenamesArray.length))
         if (!"".equals(photoFilenamesArray[photoIndex]))
                photoAssetPath = "Gallery129589/gallery_749434_693820_129589/" + photoFilenamesArray[photoIndex];
        return photoAssetPath;
    }
    /**
     * Builds an image/jpeg send intent whose stream is a content URI made of the app's file-asset
     * provider authority followed by the full asset path, and wraps it in a chooser titled
     * share_using. Returns null when sharing is off or the index has no asset.
     */
    private Intent createShareIntent(int photoIndex) {
    Intent intent = null;
       if (this.shareEnabled) {
          Intent shareIntent;
          if (this.shareEnabled) {
             shareIntent = new Intent(Intent.ACTION_SEND);
             shareIntent.setType("image/jpeg");
             String photoAssetPath = getPhotoAssetPath(photoIndex);
             if ( photoAssetPath != "") {
          Uri photoUri = Uri.parse("content://com.zenvilin.flower.wallpaper.provider.FileAssetProvider/"+photoAssetPath);
               shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
            }
             else shareIntent = null;
          }
         else shareIntent = null;
          if (shareIntent != null) {
                 intent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
          }
       }
      return intent;
    }
    /**
     * Builds one PhotoViewerFragment per photo and keeps weak references, keyed by position, to
     * the fragments it has handed out, so the activity can reach live pages without keeping
     * destroyed ones alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    Map<Integer, WeakReference<Fragment>> fragmentRefs;
       public PhotoPagerAdapter(FragmentManager fm) {
       super(fm);
          this.fragmentRefs = new HashMap<>();
       }
       @Override
       public Fragment getItem(int position) {
       PhotoViewerFragment fragment;
        Resources resources = Gallery129589_Content.this.getResources();
          if (resources != null) {
         String[] photoFilenamesArray = resources.getStringArray(R.array.Gallery129589_photo_files);
             String[] photoTitlesArray = resources.getStringArray(R.array.Gallery129589_photo_titles);
             String[] photoCaptionsArray = resources.getStringArray(R.array.Gallery129589_photo_captions);
              if ((photoFilenamesArray != null) && (photoTitlesArray != null) && (photoCaptionsArray != null))
             fragment = PhotoViewerFragment.newInstance("Gallery129589/gallery_749434_693820_129589/" + photoFilenamesArray[position], photoTitlesArray[position], photoCaptionsArray[position], Gallery129589_Content.this.captionsVisible, Gallery129589_Content.this.imageCache);
             else fragment = null;
          }
          else fragment = null;
          return fragment;
       }
       @Override
       public int getCount() { return Gallery129589_Content.this.getResources().getStringArray(R.array.Gallery129589_photo_files).length; }
       @Override
       public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment it already holds for the position or a new one from
        // getItem; either way the stored weak reference is replaced with one to that fragment.
        Object object = super.instantiateItem(container, position);
        if (object != null) {
         PhotoViewerFragment fragment = (PhotoViewerFragment)object;
         final WeakReference<Fragment> fragRef = this.fragmentRefs.get(position);
             if (fragRef != null)
             fragRef.clear();
             this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
       }
         return object;
       }
       @Override
       public void destroyItem(ViewGroup container, int position, Object object) {
         // Only the reference is cleared and the map entry stays, so later lookups yield null,
         // which the caption loop skips.
         super.destroyItem(container, position, object);
        final WeakReference<Fragment> fragRef = this.fragmentRefs.get(position);
       if (fragRef != null)
          fragRef.clear();
     }
  }
  private final class WallpaperChangedReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
          // Only a change this activity started produces the toast; other wallpaper changes are
          // ignored.
          if (Gallery129589_Content.this.wallpaperSetPending) {
              Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
              Gallery129589_Content.this.wallpaperSetPending = false;
        }
    }
}
   /**
    * Applies the photo in view as wallpaper at once when external-storage write permission is
    * held. Otherwise it requests the permission with code 2, first showing an explanation dialog
    * when the system says a rationale is due; OK sends the request and Cancel does nothing. The
    * result comes back through onRequestPermissionsResult.
    */
   private void setWallpaperWithPermission() {
      permissionRequestCode = 2;
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              // the app does not have permission to save files to external storage
              if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                      String message = getString(R.string.file_save_permission_request);
                      DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                          @Override
                          public final void onClick(DialogInterface dialog, int which) {
                              switch (which) {
                                  case DialogInterface.BUTTON_POSITIVE:
                                      ActivityCompat.requestPermissions(Gallery129589_Content.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                      break;
                                  default:
                                      break;
                              }
                          }
                      };
                      AlertDialog.Builder builder = new AlertDialog.Builder(this);
                      AlertDialog dialog = builder.setMessage(message).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).create();
                      dialog.show();
              }
              else {
                 ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
              }
          }
          else {
                 applyPhotoAsWallpaper(pager.getCurrentItem());
          }
}
    /**
     * Does nothing when wallpaper is disabled. On API 9 or later, or when the fallback helper
     * supports set-as, the asset is exported to a file, found in or added to the media store by
     * its path, and offered through an attach-data chooser. If no activity handles the chooser,
     * the fallback helper's chooser opens, or else the asset stream is written straight to
     * WallpaperManager. Other devices use only the direct write.
     */
    private void applyPhotoAsWallpaper(int photoIndex) {
    if (this.wallpaperEnabled)
      {
      String photoAssetPath = getPhotoAssetPath(photoIndex);

       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallbackHelper.isSetAsSupported()) {
       if (this.wallpaperEnabled) {
        if (photoAssetPath != "") {
             Uri uri = exportPhoto(photoIndex,this.wallpaperEnabled);
             File assetFile = new File(uri.getPath());
            String filePath = assetFile.getAbsolutePath();
                ContentResolver cResolver = getContentResolver();
                // Looks for a media store row whose DATA column equals the exported path; if one
                // exists its id forms the content URI, and otherwise an existing file is inserted
                // as a new row.
                Cursor cursor = cResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                Uri imageUri = null;
                if (cursor != null && cursor.moveToFirst()) {
                    // For example, id 42 gives the external images URI with /42 appended.
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (assetFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    // Inserting only the DATA path registers the file that is already on disk,
                    // which yields a content URI for it.
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
             }
                if (cursor != null) cursor.close();
                // With no content URI, because no row was found and no file exists, nothing is
                // offered.
                if (imageUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                   intent.setDataAndType(imageUri, "image/*");
                   intent.putExtra("mimeType", "image/*");
                   // The chosen app may open the image URI.
                   intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                   Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                   chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getActivityTitleForAnalytics();
                   Analytics.track("Photo", "Set picture as", photoAssetPath);
                   Analytics.track("Photo", "Set picture as");
                   try {
                       this.startActivity(chooserIntent);
                   }
                 catch (ActivityNotFoundException e) {
                     if (WallpaperFallbackHelper.hasFallbackHandler()) WallpaperFallbackHelper.openWallpaperChooser(this);
                     else
                       try {
                         if (photoAssetPath != "")
                          try {
                    // Set before the write so that the change broadcast triggered by setStream
                    // shows the success toast.
                    this.wallpaperSetPending = true;
                   InputStream inputStream = this.getResources().getAssets().open(photoAssetPath);
                   WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                        wm.setStream(inputStream);
                        } finally {
                        inputStream.close();
                        }
                        this.getActivityTitleForAnalytics();
                   Analytics.track("Photo", "Set as wallpaper", photoAssetPath);
                   Analytics.track("Photo", "Set as wallpaper");
                   }
                         catch (IOException e2) {
                           // Cleared on failure so that a later unrelated change shows no toast,
                           // and the user is told the write failed.
                           this.wallpaperSetPending = false;
                           Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                           }
                 }
                       catch (NullPointerException e4) {}
                   }
               }
            }
         }
      }
       else if (photoAssetPath != "") {
          // Path for devices below API 9 without set-as support: the asset is written directly as
          // the wallpaper.
          try {
          this.wallpaperSetPending = true;
          InputStream inputStream = this.getResources().getAssets().open(photoAssetPath);
          WallpaperManager wm = WallpaperManager.getInstance(this);
            try {
            wm.setStream(inputStream);
            } finally {
            inputStream.close();
            }
            this.getActivityTitleForAnalytics();
          Analytics.track("Photo", "Set as wallpaper", photoAssetPath);
          Analytics.track("Photo", "Set as wallpaper");
          }
        catch (IOException e) {
           this.wallpaperSetPending = false;
             Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
      }
   }
 }
 private Uri exportPhoto(int photoIndex, boolean forWallpaper) {
 Uri uri;
    File dir;
  String photoAssetPath = getPhotoAssetPath(photoIndex);
    if (photoAssetPath != "") {
       uri = Uri.parse(photoAssetPath);
      if (uri != null) {
         String originalPhotoFileName = uri.getLastPathSegment();
       // The extension includes its dot, e.g. rose.jpg gives .jpg.
       String fileExtension = originalPhotoFileName.substring(originalPhotoFileName.lastIndexOf("."));
       String destFileBase;
         if (!forWallpaper) {
        if (originalPhotoFileName != null && !"".equals(originalPhotoFileName)) {
           destFileBase = originalPhotoFileName;
          }
                else {
                 destFileBase = "image";
                 fileExtension = ".jpg";
              }
		}
       else {
      if (originalPhotoFileName != null && !"".equals(originalPhotoFileName)) {
           fileExtension = originalPhotoFileName.substring(originalPhotoFileName.lastIndexOf("."));
         destFileBase = "wallpaper";
          }
          else {
               destFileBase = "wallpaper";
            fileExtension = ".jpg";
           }
       }
        // Below API 8 the Pictures folder is built under the storage root by hand, because the
        // public-directory call only exists from API 8 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Natural Flower Wallpaper");
          }
       else {
           dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Natural Flower Wallpaper");
          }
          // mkdirs also creates any missing parent folders.
          if (!dir.exists()) dir.mkdirs();
        String destinationPath = dir.getAbsolutePath();
       if (destinationPath != null) destinationPath = uniqueFilePath(destinationPath, destFileBase, fileExtension);
       if (destinationPath != null) {
           uri = Uri.parse(destinationPath);
           if (uri != null) dir = new File(uri.getPath());
           else dir = null;
          }
          else {
            uri = null;
             dir = null;
             }
       if (dir != null)
             try {
             copyAssetToFile(this.getResources().getAssets().openFd(photoAssetPath), dir);
              sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
           catch (IOException e) {
           e.printStackTrace();
             // A partial copy is removed, so applyPhotoAsWallpaper registers and offers nothing.
             dir.delete();
             Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
             }
                } else uri = null;
                } else uri = null;
    return uri;
}
private static String uniqueFilePath(String dirPath, String origFilename, String fileExtension) {
   String fileName = origFilename + fileExtension;
 File destinationFile;
  // append a counter to the base name until no file of that name exists
  for (int conflicts = 0;
     (destinationFile = new File(dirPath, fileName)).exists();
     conflicts++, fileName = origFilename + conflicts + fileExtension);
    return "file://" + dirPath + File.separator + fileName;
}
  /**
   * Streams the asset into destFile in 8 KB chunks until read returns -1. Errors are logged and
   * rethrown; the finally block closes both streams and rethrows any close failure, which then
   * replaces an earlier exception.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
  OutputStream os = null;
   InputStream is = null;
    try {
         byte[] buffer = new byte[8192];
       is = new BufferedInputStream(assetFd.createInputStream());
       os = new BufferedOutputStream(new FileOutputStream(destFile));
       while (true) {
              int count = is.read(buffer);
            if (count == -1) break;
                 os.write(buffer, 0, count);
            }
     }
    catch (IOException exception) {
      exception.printStackTrace();
         throw exception;
     }
    finally {
            try {
            if (is != null) is.close();
                  // Closing the buffered output flushes its last partial chunk to the file.
                  if (os != null) os.close();
         }
       catch (IOException rethrow) {
          rethrow.printStackTrace();
            throw rethrow;
        }
 }
 }
}
