/*
 * Acts as the media store's provider for the app's gallery saves. insert records the values and
 * returns a numbered URI, and openFile maps that URI to a cache file where the written image
 * lands. update always reports one row changed and delete reports none.
 */
package tech.melrolin.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, which the host doesn't have: images inserted into it are kept as
 * files. Queries find nothing, as on a phone with an empty gallery.
 */
public class DeviceGallery extends ContentProvider {

    /**
     * The list is static so tests can inspect what was inserted; onCreate clears it so each new
     * provider starts empty.
     */
    static final List<ContentValues> inserted = new ArrayList<>();

    @Override
    public boolean onCreate() {
        inserted.clear();
        return true;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        inserted.add(values);
        // The id is the list size after adding, so the first insert gives .../1 and the second
        // .../2.
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // A URI ending in 1 maps to cacheDir/gallery-1, so each inserted image gets its own file.
        File file = new File(getContext().getCacheDir(), "gallery-" + uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 1;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
