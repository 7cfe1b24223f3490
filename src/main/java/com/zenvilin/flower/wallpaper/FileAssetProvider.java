package com.zenvilin.flower.wallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Read-only provider serving app assets, with one row per query and every file reported as
 * image/jpeg; delete, insert and update change nothing.
 */
public class FileAssetProvider extends ContentProvider {
    private AssetManager mAssets;

    @Override
    public int delete(Uri paramUri, String paramString, String[] paramArrayOfString) {
        return 0;
    }

    @Override
    public String getType(Uri paramUri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri paramUri, ContentValues paramContentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        mAssets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri paramUri, String paramString) throws FileNotFoundException {
        // Drops the leading slash to get the asset name, e.g. path "/flowers/rose.jpg" gives
        // "flowers/rose.jpg"; a URI with no path has no asset name.
        String str = TextUtils.isEmpty(paramUri.getPath()) ? null : paramUri.getPath().substring(1);
        if (str == null)
            throw new FileNotFoundException(getErrorMessage(paramUri));
        try {
            // openFd only works for assets stored uncompressed in the package; others throw
            // IOException.
            AssetFileDescriptor localAssetFileDescriptor = this.mAssets.openFd(str);
            return localAssetFileDescriptor;
        } catch (IOException localIOException) {
            // The override may only throw FileNotFoundException, so the IOException is rethrown as
            // one.
            throw new FileNotFoundException(getErrorMessage(paramUri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri paramUri, String paramString) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri paramUri, String paramString, Bundle paramBundle) throws FileNotFoundException {
        String str = TextUtils.isEmpty(paramUri.getPath()) ? null : paramUri.getPath().substring(1);
        if (str == null)
            throw new FileNotFoundException(getErrorMessage(paramUri));
        try {
            AssetFileDescriptor localAssetFileDescriptor = this.mAssets.openFd(str);
            return localAssetFileDescriptor;
        } catch (IOException localIOException) {
            throw new FileNotFoundException(getErrorMessage(paramUri));
        }
    }

    @Override
    public Cursor query(Uri paramUri, String[] paramArrayOfString, String paramString1, String[] paramArrayOfString1, String paramString2) {
        MatrixCursor localMatrixCursor;
        long l = 0L;

        // Projection, selection and sort order are ignored; the cursor always holds one row.
        String str = TextUtils.isEmpty(paramUri.getPath()) ? null : paramUri.getPath().substring(1);
        if (str != null) {
            AssetFileDescriptor localAssetFileDescriptor = null;
            try {
                localAssetFileDescriptor = this.mAssets.openFd(str);
                if (localAssetFileDescriptor != null) {
                    l = localAssetFileDescriptor.getLength();
                    // Opened only to read the length, so it is closed at once.
                    localAssetFileDescriptor.close();
                }
            } catch (IOException e) {
                // size stays unknown; the row is reported without a size column
            }
        }
        // A zero size means either an empty asset or a failed open; both leave out the _size
        // column.
        if (l == 0L) {
            localMatrixCursor = new MatrixCursor(new String[]{"_display_name", "mime_type",
                    "_data"});
            // _data holds the last path segment, not a filesystem path.
            localMatrixCursor.addRow(new Object[]{paramUri.getLastPathSegment(), "image/jpeg",
                    paramUri.getLastPathSegment()});
        } else {
            localMatrixCursor = new MatrixCursor(new String[]{"_display_name", "_size",
                    "mime_type", "_data"});
            localMatrixCursor.addRow(new Object[]{paramUri.getLastPathSegment(), Long.valueOf(l),
                    "image/jpeg", paramUri.getLastPathSegment()});
        }
        return localMatrixCursor;
    }

    @Override
    public int update(Uri paramUri, ContentValues paramContentValues, String paramString, String[] paramArrayOfString) {
        return 0;
    }

    private static String getErrorMessage(Uri arg) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, arg);
    }
}
