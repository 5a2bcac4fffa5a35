/*
 * Exercises SCMicroBlogShowActivity, the screen that shows and edits one article, against
 * DropboxStandIn. Saving replaces the article's own entry in the stored blog and uploads its media
 * unchanged. The list page receives the result and replaces the row. Other tests check that the
 * screen's fields survive recreation during a save, that a gallery picture turns a text article
 * into an image article, and that failed network calls are reported while the screen stays open.
 */
package com.branelor.modules.scmicroblog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.branelor.HostExampleActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ShowTest extends MicroBlogTestBase {

    private static void saveAs(final SCMicroBlogShowActivity show, String title) throws Exception {
        ((EditText) show.findViewById(R.id.scmicroblog_editTitle)).setText(title);
        // The save goes straight to onOptionsItemSelected with a RoboMenuItem that holds only the
        // id, so no options menu needs to be opened.
        show.onOptionsItemSelected(new RoboMenuItem(R.id.scmicrblog_save_article));
    }

    private static Intent showIntent(SCMicroBlogModel model) {
        return new Intent(RuntimeEnvironment.getApplication(), SCMicroBlogShowActivity.class)
                .putExtra(SCMicroBlogShowActivity.EXTRA_MODEL, model);
    }

    @Test
    public void anEditedArticleReplacesItsOwnEntryAndRow() throws Exception {
        putBlog(dropbox, article("Note", 1_600_000_000_000L, "text", ""), article("Other", 1_500_000_000_000L, "text", ""));
        signIn(TOKEN);
        HostExampleActivity host = openPage();

        // The row click starts the show screen for a result; the test takes that intent from the
        // host and builds the screen from it, since Robolectric does not launch the started
        // activity.
        list(host).getChildAt(0).performClick();
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        SCMicroBlogShowActivity show = Robolectric.buildActivity(SCMicroBlogShowActivity.class, open).setup().get();
        assertEquals("Note", ((EditText) show.findViewById(R.id.scmicroblog_editTitle)).getText().toString());
        // The description field is filled from the article's text.
        assertEquals("Note text", ((EditText) show.findViewById(R.id.scmicroblog_EditDescription)).getText().toString());
        saveAs(show, "Note, edited");
        waitForFinish(show);

        JSONArray blog = blog(dropbox);
        // There are still two entries, in their original order, so the edit replaced Note's entry
        // in place instead of adding a new one.
        assertEquals(2, blog.length());
        assertEquals("Note, edited", blog.getJSONObject(0).getString("blogTitle"));
        assertEquals("Other", blog.getJSONObject(1).getString("blogTitle"));
        // The host does not get the result on its own, so the test delivers the intent that the
        // screen set before finishing.
        shadowOf(host).receiveResult(open, Activity.RESULT_OK, shadowOf(show).getResultIntent());
        assertEquals("Note, edited", title(list(host), 0));
    }

    @Test
    public void savingAMediaArticleKeepsTheEditAndUploadsTheMedia() throws Exception {
        SCMicroBlogModel photo = article("Photo", 1_600_000_000_000L, "image", "png");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        byte[] bytes = png(20, 20);
        Files.write(file.toPath(), bytes);
        photo.setMediaUrl(file.getPath());
        putBlog(dropbox, photo);
        signIn(TOKEN);

        SCMicroBlogShowActivity show = Robolectric.buildActivity(SCMicroBlogShowActivity.class, showIntent(photo)).setup().get();
        // The add-media control is hidden for an article that already has media.
        assertEquals(View.GONE, show.findViewById(R.id.scmicroblog_add_media).getVisibility());
        saveAs(show, "Photo, edited");
        waitForFinish(show);

        assertEquals("Photo, edited", blog(dropbox).getJSONObject(0).getString("blogTitle"));
        // The uploaded bytes must equal the local file exactly, under the path built from uuid,
        // type and extension.
        assertArrayEquals(bytes, dropbox.get(client().buildPath(photo.getUuid(), "image", "png")));
    }

    @Test
    public void theShowScreenKeepsItsStateAcrossRecreation() throws Exception {
        SCMicroBlogModel photo = article("Photo", 1_600_000_000_000L, "image", "png");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Files.write(file.toPath(), png(20, 20));
        photo.setMediaUrl(file.getPath());
        signIn(TOKEN);
        // A server that never answers keeps the save in flight, so the recreation below happens in
        // the middle of the save.
        MockWebServer silent = contentServer(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        ActivityController<SCMicroBlogShowActivity> controller = Robolectric.buildActivity(SCMicroBlogShowActivity.class, showIntent(photo)).setup();
        // No user action sets this value, so it can only be back after recreation if the screen
        // keeps mediaPath in its saved state.
        controller.get().mediaPath = "/sdcard/microblog/photo.jpg";
        saveAs(controller.get(), "Photo");

        // recreate runs the full save and restore of instance state, as a configuration change
        // would.
        final SCMicroBlogShowActivity show = controller.recreate().get();

        assertEquals("/sdcard/microblog/photo.jpg", show.mediaPath);
        // The progress bar is still visible after recreation, so the pending save was carried
        // across.
        assertEquals(View.VISIBLE, show.findViewById(R.id.scmicroblog_ProgressBar).getVisibility());
        assertEquals("png", show.model.getExtension());
        // After recreation the image appears asynchronously, so the test polls for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Drawable shown = ((ImageView) show.findViewById(R.id.scmicroblog_Image)).getDrawable();
                // The photo is square, the layout's placeholder is not.
                return shown != null && shown.getIntrinsicWidth() == shown.getIntrinsicHeight();
            }
        });
        assertNotNull(show.thumbnailView);
        silent.shutdown();
    }

    @Test
    public void aTextArticleTakesAPictureFromTheGallery() throws Exception {
        SCMicroBlogModel note = article("Note", 1_600_000_000_000L, "text", "");
        putBlog(dropbox, note);
        signIn(TOKEN);
        grantAll();
        answerIntents(GALLERY);
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        byte[] bytes = png(10, 10);
        // The picked file is a PNG, which the path checked at the end requires as the new
        // extension.
        Files.write(picture.toPath(), bytes);
        SCMicroBlogShowActivity show = Robolectric.buildActivity(SCMicroBlogShowActivity.class, showIntent(note)).setup().get();

        Intent gallery = choose(show, R.id.scmicroblog_Image, 0);
        // The gallery's answer is a file Uri of the picture, delivered as the result of the intent
        // that the screen started.
        shadowOf(show).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        saveAs(show, "Note");
        waitForFinish(show);

        // Picking a picture turned the text article into an image article.
        assertEquals("image", blog(dropbox).getJSONObject(0).getString("blogType"));
        assertArrayEquals(bytes, dropbox.get(client().buildPath(note.getUuid(), "image", "png")));
    }

    @Test
    public void aFailedDownloadOrUploadIsToldAndTheScreenStaysOpen() throws Exception {
        SCMicroBlogModel note = article("Note", 1_600_000_000_000L, "text", "");
        signIn(TOKEN);
        SCMicroBlogShowActivity show = Robolectric.buildActivity(SCMicroBlogShowActivity.class, showIntent(note)).setup().get();
        // The answers come in turn: the first save's download gets a 500; the second save's
        // download gets a one-entry blog and its upload gets a 500. This gives request counts of 1
        // and then 3.
        MockWebServer failing = contentServer(new MockResponse().setResponseCode(500));
        failing.enqueue(new MockResponse().setBody(new JSONArray().put(note.toJson()).toString()));
        failing.enqueue(new MockResponse().setResponseCode(500));

        // The same screen saves twice, so a reported failure must leave it open and able to save
        // again.
        for (int requests : new int[] { 1, 3 }) {
            saveAs(show, "Note " + requests);
            assertSaveFailureTold(show);
            assertEquals(requests, failing.getRequestCount());
        }
        failing.shutdown();
    }
}
