/*
 * Maps a Uri to a file path. A file Uri gives its path, and a content Uri gives column 0, DATA, of
 * the resolver's first row. Any other scheme, a null cursor or an empty result gives null.
 * try-with-resources closes the cursor.
 */
package com.galvetor.mbxj.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class RealPathUtil {
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
