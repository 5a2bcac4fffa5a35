/*
 * Tests the image and video screens. A remote image first shows the bytes passed in the intent,
 * then the downloaded one. A pinch zooms no further than four times the fitted scale. A local
 * image loads from its path. A failed download keeps the passed image and shows an error. A remote
 * video plays from a shared link on the direct content host, and the same link is used when it is
 * opened again.
 */
package com.branelor.modules.scmicroblog;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaScreenTest extends MicroBlogTestBase {

    /**
     * Waits until the given progress view is no longer visible.
     */
    private static void waitForHidden(final View progress) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() != View.VISIBLE;
            }
        });
    }

    /**
     * The 8-pixel-wide image passed in stays on screen until the download of the given path
     * replaces it, if it ever does.
     */
    private static SCMicroBlogImageActivity remoteImage(String path) throws Exception {
        return Robolectric.buildActivity(SCMicroBlogImageActivity.class, new Intent()
                .putExtra(SCMicroBlogImageActivity.EXTRA_IMAGE, png(8, 8))
                .putExtra(SCMicroBlogImageActivity.EXTRA_PATH, path)).setup().get();
    }

    /**
     * Reads the width of the bitmap being shown, which tells the passed image (8) from a
     * downloaded one.
     */
    private static int shownWidth(SCMicroBlogImageActivity screen) {
        return ((BitmapDrawable) ((SCTouchImageView) screen.findViewById(R.id.scmicroblog_ImageView)).getDrawable()).getBitmap().getWidth();
    }

    /**
     * Builds an event with one pointer per x value, all at y 200 and with ids 0, 1 and so on.
     * Every event of one gesture must share the same downTime.
     */
    private static MotionEvent touch(long downTime, int action, float... xs) {
        int count = xs.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aRemoteImageShowsThePassedOneThenTheDownload() throws Exception {
        signIn(TOKEN);
        // Stored under /microblog, while the screen is given only the part after it.
        dropbox.put("/microblog/u1/image.png", png(300, 200));

        SCMicroBlogImageActivity screen = remoteImage("u1/image.png");
        waitForHidden(screen.findViewById(R.id.scmicroblog_ProgressBarStart));

        assertEquals(300, shownWidth(screen));
    }

    @Test
    public void aPinchZoomsUpToFourTimes() throws Exception {
        signIn(TOKEN);
        // The image is missing, so the view keeps the 8x8 passed image, a fixed subject to zoom.
        SCMicroBlogImageActivity screen = remoteImage("gone/image.png");
        waitForHidden(screen.findViewById(R.id.scmicroblog_ProgressBarStart));
        SCTouchImageView view = (SCTouchImageView) screen.findViewById(R.id.scmicroblog_ImageView);
        float[] fitted = new float[9];
        // The fitted matrix is read before any touch, because the first touch switches the view to
        // MATRIX.
        view.getImageMatrix().getValues(fitted);

        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100));
        // The second finger goes down at x 300. Its pointer index 1 is shifted into the action.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300));
        // Each move at least doubles the span, and from the starting 200 the spans alone would ask
        // for 96 times the scale. The view's clamp must hold it at the maximum.
        for (float span : new float[] { 600, 1200, 4800, 19200 }) {
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 200 - span / 2, 200 + span / 2));
        }
        float[] zoomed = new float[9];
        view.getImageMatrix().getValues(zoomed);

        // Comparing with the fitted scale makes the result independent of how the image was first
        // fitted.
        assertEquals(4f, zoomed[Matrix.MSCALE_X] / fitted[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void aLocalImageIsLoadedAndAFailedDownloadIsTold() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Files.write(file.toPath(), png(30, 20));
        // No sign-in happens before this local image; it is read from the path alone.
        SCMicroBlogImageActivity local = Robolectric.buildActivity(SCMicroBlogImageActivity.class,
                new Intent().putExtra(SCMicroBlogImageActivity.EXTRA_PATH, file.getPath())
                        .putExtra(SCMicroBlogImageActivity.EXTRA_IS_LOCAL_IMAGE, true)).setup().get();
        waitForHidden(local.findViewById(R.id.scmicroblog_ProgressBarStart));
        assertNotNull(((SCTouchImageView) local.findViewById(R.id.scmicroblog_ImageView)).getDrawable());

        signIn(TOKEN);
        SCMicroBlogImageActivity missing = remoteImage("gone/image.png");
        waitForHidden(missing.findViewById(R.id.scmicroblog_ProgressBarStart));
        assertEquals(missing.getString(R.string.scmicroblog_error_download_image), ShadowToast.getTextOfLatestToast());
        // The passed 8-pixel image stays after the failed download.
        assertEquals(8, shownWidth(missing));
    }

    /**
     * Opens the video screen and returns the path its VideoView was given, once there is one.
     */
    private static String played(String path, boolean local) throws Exception {
        final VideoView video = Robolectric.buildActivity(SCMicroBlogVideoActivity.class, new Intent()
                .putExtra(SCMicroBlogVideoActivity.EXTRA_PATH, path)
                .putExtra(SCMicroBlogVideoActivity.EXTRA_IS_LOCAL, local)).setup().get()
                .findViewById(R.id.scmicroblog_VideoView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(video).getVideoPath() != null;
            }
        });
        return shadowOf(video).getVideoPath();
    }

    @Test
    public void aRemoteVideoPlaysFromItsSharedLinkOnTheDirectHost() throws Exception {
        signIn(TOKEN);
        dropbox.put("/microblog/u2/video.mp4", new byte[] { 0, 0, 0, 24 });

        String played = played("/microblog/u2/video.mp4", false);

        // A remote video plays from a shared-link URL on the direct content host, not from its
        // stored path. A local path is passed through unchanged.
        assertTrue(played, played.matches("https://dl\\.dropboxusercontent\\.com/s/[0-9a-f]+/video\\.mp4"));
        assertEquals("/sdcard/clip.mp4", played("/sdcard/clip.mp4", true));
    }

    @Test
    public void aVideoWithALinkAlreadyPlaysTheListedLink() throws Exception {
        signIn(TOKEN);
        dropbox.put("/microblog/u3/video.mp4", new byte[] { 0, 0, 0, 24 });
        String first = played("/microblog/u3/video.mp4", false);

        // Opening the same video again gives the same link.
        assertEquals(first, played("/microblog/u3/video.mp4", false));
    }
}
