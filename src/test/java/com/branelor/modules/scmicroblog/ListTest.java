/*
 * Checks the article list on the host page. Rows come out newest first whatever order they were
 * stored in. Image articles get a thumbnail written to the app's microblogtemp folder, named by
 * uuid. A missing blog file shows the empty view with no toast, while an unparseable one shows the
 * server error message.
 */
package com.branelor.modules.scmicroblog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branelor.HostExampleActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ListTest extends MicroBlogTestBase {

    @Test
    public void articlesShowNewestFirstWithThumbnails() throws Exception {
        // Stored oldest first, so the newest-first order in the list must come from the dates.
        SCMicroBlogModel oldText = article("Old text", 1_500_000_000_000L, "text", "");
        SCMicroBlogModel photo = article("Photo", 1_600_000_000_000L, "image", "png");
        SCMicroBlogModel newText = article("New text", 1_700_000_000_000L, "text", "");
        putBlog(dropbox, oldText, photo, newText);
        // The PNG is stored at the path built from the photo's uuid, type and extension, the same
        // path the thumbnail is made from.
        dropbox.put(client().buildPath(photo.getUuid(), "image", "png"), png(800, 600));
        signIn(TOKEN);

        HostExampleActivity host = openPage();
        // The test waits for this file, so the rows are checked only after the thumbnail exists.
        final File thumbnail = new File(host.getDir("microblogtemp", 0), photo.getUuid() + ".png");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return thumbnail.exists();
            }
        });

        RecyclerView list = list(host);
        assertEquals(3, list.getChildCount());
        assertEquals("New text", title(list, 0));
        assertEquals("Photo", title(list, 1));
        assertEquals("Old text", title(list, 2));
        // A text row has no image view at all, not just a hidden one.
        assertNull(list.getChildAt(0).findViewById(R.id.scmicroblog_Image));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.scmicroblog_Image).getVisibility());
        assertNotNull(list.getChildAt(1).findViewById(R.id.scmicroblog_imageview_type));
    }

    @Test
    public void aMissingBlogShowsTheEmptyViewAndABrokenOneTheServerError() throws Exception {
        signIn(TOKEN);
        HostExampleActivity host = openPage();
        assertEquals(View.VISIBLE, host.findViewById(R.id.scmicroblog_empty).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The JSON is cut off, so the file exists but cannot be parsed.
        dropbox.put(DropboxClient.jsonFilePath, "[{\"blogUUID\": ".getBytes(StandardCharsets.UTF_8));
        openPage();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.scmicroblog_server_error), ShadowToast.getTextOfLatestToast());
    }
}
