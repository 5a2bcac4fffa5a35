/*
 * Exercises the list page's share and delete actions against DropboxStandIn. Sharing a media
 * article sends a chooser whose text ends in a shared link, and a second share gives the same
 * text. A text article is shared without a link, and an article whose file is missing gets an
 * error message instead of a chooser. Deletion removes the entry from the stored blog, the row
 * from the list and the media file. It also works for an article added after the last download,
 * and an upload error that comes after the dialog closed is still reported.
 */
package com.branelor.modules.scmicroblog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.branelor.HostExampleActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareDeleteTest extends MicroBlogTestBase {

    /** Taps the row's share button and returns what went to the system chooser. */
    private static Intent share(final HostExampleActivity host, int row) throws Exception {
        // The share starts asynchronously, so the test polls for a started activity instead of
        // reading one straight after the click.
        list(host).getChildAt(row).findViewById(R.id.scmicroblog_Share).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Peeking leaves the intent queued, so the line after the poll can still take it.
                return shadowOf(host).peekNextStartedActivity() != null;
            }
        });
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The app's own share intent sits inside the chooser as EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aMediaArticleIsSharedWithItsLinkWhichIsThenReused() throws Exception {
        SCMicroBlogModel photo = article("Photo", 1_600_000_000_000L, "image", "png");
        putBlog(dropbox, photo);
        // The media is stored under the path that the client builds from uuid, type and extension,
        // which is where the share looks for it.
        dropbox.put(client().buildPath(photo.getUuid(), "image", "png"), png(10, 10));
        signIn(TOKEN);
        HostExampleActivity host = openPage();

        Intent sent = share(host, 0);

        assertEquals("Photo", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The message is the article's text, a newline and the shared link; DropboxStandIn draws
        // the link id from a random UUID, so only the link's form is checked.
        assertTrue(text, text.matches("Photo text \n https://www\\.dropbox\\.com/s/[0-9a-f]+/image\\.png\\?dl=0"));
        // DropboxStandIn refuses a second create for the same path, so equal text shows that the
        // existing link was reused.
        assertEquals(text, share(host, 0).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTextArticleGoesWithoutLinkAndAMissingFileIsTold() throws Exception {
        // Lost has an image type, but no file is put for it, so every call on its path gets a 409.
        putBlog(dropbox, article("Note", 1_600_000_000_000L, "text", ""), article("Lost", 1_500_000_000_000L, "image", "png"));
        signIn(TOKEN);
        HostExampleActivity host = openPage();

        // A text article's message is its text alone, with no newline and no link.
        assertEquals("Note text", share(host, 0).getStringExtra(Intent.EXTRA_TEXT));

        list(host).getChildAt(1).findViewById(R.id.scmicroblog_Share).performClick();
        waitForMessage(R.string.scmicroblog_error_creating_shareable_link);
        // Once the error is shown, no chooser may follow.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** Long-presses the row and taps OK in the delete dialog. */
    private static void confirmDelete(HostExampleActivity host, int row) {
        list(host).getChildAt(row).performLongClick();
        // The delete dialog is posted to the main looper, so the looper must run before the latest
        // dialog can be found.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Confirms the delete, waits until the stored blog holds exactly left entries, and only then
     * checks that the list shows the same number of rows.
     */
    private void deleteRow(HostExampleActivity host, int row, final int left) throws Exception {
        confirmDelete(host, row);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return blog(dropbox).length() == left;
            }
        });
        assertEquals(left, list(host).getChildCount());
    }

    @Test
    public void twoArticlesAreDeletedOneAfterTheOther() throws Exception {
        final SCMicroBlogModel photo = article("Photo", 1_600_000_000_000L, "image", "png");
        SCMicroBlogModel note = article("Note", 1_500_000_000_000L, "text", "");
        putBlog(dropbox, photo, note);
        dropbox.put(client().buildPath(photo.getUuid(), "image", "png"), png(10, 10));
        signIn(TOKEN);
        HostExampleActivity host = openPage();

        deleteRow(host, 0, 1);
        // The one entry left must be the note, so the photo's entry was the one removed.
        assertEquals(note.getUuid(), blog(dropbox).getJSONObject(0).getString("blogUUID"));
        // The blog update says nothing about the media file, so the test also polls until the file
        // is gone.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dropbox.get(client().buildPath(photo.getUuid(), "image", "png")) == null;
            }
        });
        assertEquals("Note", title(list(host), 0));

        deleteRow(host, 0, 0);
        // Once the last row is gone, the empty view is shown.
        assertEquals(View.VISIBLE, host.findViewById(R.id.scmicroblog_empty).getVisibility());
    }

    /** Hands the page an article from the editor, which its last download did not hold, and deletes it. */
    private void deleteNewArticle(HostExampleActivity host, SCMicroBlogModel... blog) throws Exception {
        SCMicroBlogModel fresh = article("Fresh", 1_700_000_000_000L, "text", "");
        host.findViewById(R.id.scmicrblog_newArticle).performClick();
        Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;
        // The editor's answer comes back as an activity result that carries the model under
        // MICRO_BLOG_MODEL, and Fresh reaches the top of the list without a download.
        shadowOf(host).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("MICRO_BLOG_MODEL", fresh));
        assertEquals("Fresh", title(list(host), 0));
        // The stored blog becomes the older articles with Fresh appended last, an order that
        // differs from the list's, so the delete has to find Fresh by its uuid.
        SCMicroBlogModel[] stored = Arrays.copyOf(blog, blog.length + 1);
        stored[blog.length] = fresh;
        putBlog(dropbox, stored);

        deleteRow(host, 0, blog.length);
        // Fresh must be the only entry removed, and the older articles must keep their stored
        // order.
        for (int i = 0; i < blog.length; i++) {
            assertEquals(blog[i].getUuid(), blog(dropbox).getJSONObject(i).getString("blogUUID"));
        }
    }

    @Test
    public void anArticleMissingFromTheDownloadTakesNoOtherWithIt() throws Exception {
        signIn(TOKEN);
        HostExampleActivity host = openPage();
        // This first pass runs on an empty blog; the second runs after reopening the page on a
        // two-article blog, whose articles must both survive.
        deleteNewArticle(host);

        SCMicroBlogModel older = article("Older", 1_500_000_000_000L, "text", "");
        SCMicroBlogModel newer = article("Newer", 1_600_000_000_000L, "text", "");
        putBlog(dropbox, older, newer);
        host = openPage();
        deleteNewArticle(host, older, newer);
    }

    @Test
    public void anUploadFailingAfterTheDialogClosedIsToldByThePage() throws Exception {
        putBlog(dropbox, article("Note", 1_500_000_000_000L, "text", ""));
        signIn(TOKEN);
        HostExampleActivity host = openPage();
        // This response gives a 500, but only after 800 ms, long after the confirmation dialog has
        // closed, so the page itself must report the upload error.
        MockWebServer slow = contentServer(new MockResponse().setResponseCode(500).setHeadersDelay(800, TimeUnit.MILLISECONDS));

        confirmDelete(host, 0);
        waitForMessage(R.string.scmicroblog_upload_error);
        slow.shutdown();
    }
}
