package com.branelor.modules.scmicroblog;

import android.graphics.Bitmap;

/**
 * ThumbnailCallback a simple callback interface for a generated thumbnail
 */
interface ThumbnailCallback {
    /**
     * Receives the generated bitmap together with the id of its image.
     */
    void onThumbnail(Bitmap thumbnail, int imageId);
}
