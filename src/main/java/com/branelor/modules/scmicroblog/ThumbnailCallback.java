package com.branelor.modules.scmicroblog;

import android.graphics.Bitmap;

/**
 * ThumbnailCallback a simple callback interface for a generated thumbnail
 */
interface ThumbnailCallback {
    /**
     * Receives the decoded bitmap together with its HTTP status, or a negative code when the
     * request failed on the device.
     */
    void onThumbnail(Bitmap bitmap, int responseCode);
}
