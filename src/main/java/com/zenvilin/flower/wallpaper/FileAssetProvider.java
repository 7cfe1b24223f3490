/*
 * Serves images bundled in the app's assets through content URIs, mapping each URI path to an
 * asset name. onCreate caches the AssetManager that openAssetFile, openTypedAssetFile and query
 * all read from, so those calls depend on it having run first. Every URI is typed as JPEG, and
 * insert, delete, update and openFile change or open nothing. Failures to open an asset surface as
 * FileNotFoundException with a localized message naming the URI.
 */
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

public class FileAssetProvider extends ContentProvider {
    /**
     * Set once in onCreate and shared by the open and query methods.
     */
    private AssetManager mAssets;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Fixed type regardless of URI, matching the mime_type column that query reports.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        mAssets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash to get the asset name, e.g. path "/flowers/rose.jpg" gives
        // "flowers/rose.jpg"; a URI with no path has no asset name.
        String assetName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetName == null)
            throw new FileNotFoundException(getErrorMessage(uri));
        try {
            // openFd throws IOException when the asset is missing or cannot be opened as a
            // descriptor, such as when it is stored compressed in the package.
            return this.mAssets.openFd(assetName);
        } catch (IOException e) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Same path-to-asset mapping as openAssetFile; mimeTypeFilter and opts are ignored.
        String assetName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetName == null)
            throw new FileNotFoundException(getErrorMessage(uri));
        try {
            return this.mAssets.openFd(assetName);
        } catch (IOException e) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor;
        // Zero means "size unknown": an empty path, an open failure and a zero-length asset all
        // leave it at 0.
        long size = 0L;

        String assetName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetName != null) {
            AssetFileDescriptor descriptor = null;
            try {
                descriptor = this.mAssets.openFd(assetName);
                if (descriptor != null) {
                    size = descriptor.getLength();
                    // The descriptor is opened only to read its length, so it is closed at once.
                    descriptor.close();
                }
            } catch (IOException e) {
                // size stays unknown; the row is reported without a size column
            }
        }
        // A 2048-byte asset yields four columns with _size 2048, while an unknown size drops the
        // _size column.
        if (size == 0L) {
            cursor = new MatrixCursor(new String[]{"_display_name", "mime_type",
                    "_data"});
            // The name and _data both hold only the last segment, so "/flowers/rose.jpg" gives
            // "rose.jpg" for each.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg",
                    uri.getLastPathSegment()});
        } else {
            cursor = new MatrixCursor(new String[]{"_display_name", "_size",
                    "mime_type", "_data"});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), size,
                    "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static String getErrorMessage(Uri uri) {
        // Formats an application string resource with the URI, which needs the application
        // instance to exist.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
