/*
 * Converts between files and URIs. A file becomes a content URI under the app's FileProvider
 * authority, so another app can write to it. A file or content URI is turned back into a local
 * path so that returned media can be read as a file.
 */
package com.branelor.modules.scmicroblog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

class MicroBlogFileHelper {

    /**
     * The authority of SCMicroBlogFileProvider in the manifest.
     */
    static final String AUTHORITY = "com.branelor.modules.scmicroblog.fileprovider";

    /**
     * FileProvider throws IllegalArgumentException when the file lies outside the roots configured
     * for this authority.
     */
    static Uri getUriForFile(File file, Context context) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    /**
     * A file URI gives its own path, a content URI the value of its data column. Anything else,
     * or a content URI without that column, gives null.
     */
    static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if ("content".equals(uri.getScheme())) {
            // All columns are requested. A null cursor, meaning no provider answered, leaves the
            // path null, the same as a missing data column.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (idx >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(idx);
                }
                // The cursor is closed on both branches, whether or not a row was read.
                cursor.close();
            }
        }
        return path;
    }
}
