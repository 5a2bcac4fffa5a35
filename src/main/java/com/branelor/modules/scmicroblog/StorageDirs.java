/*
 * Returns the absolute path of external storage, the root of the app's media folders.
 */
package com.branelor.modules.scmicroblog;

import android.os.Environment;

class StorageDirs {

    /**
     * The device's shared storage folder.
     */
    static String getBaseDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
