/*
 * Robolectric tests of the article editor. One test follows the full path: the host's new button,
 * the media choice, saving and uploading, the stored JSON, and the host list before and after a
 * reload. Other tests cover the sign-in prompt when logged out, title validation, the media
 * dialog's three positions, and replaying an action once permission is granted. The rest check the
 * state kept across recreation and failure reporting. Each test starts from MicroBlogTestBase's
 * fresh server and client. Tests that start the camera or gallery make those intents resolvable
 * and grant permissions first, since without a grant a choice only requests permissions.
 */
package com.branelor.modules.scmicroblog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.branelor.HostExampleActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateTest extends MicroBlogTestBase {

    /**
     * Registered through answerIntents so that the photo and video capture actions resolve to an
     * app.
     */
    private static final Intent CAMERA = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    private static final Intent RECORDER = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

    /**
     * Taps the image button and picks a dialog position: 0 is the gallery, 1 a photo and 2 a
     * video, as theDialogPositionsStartGalleryPhotoAndVideo checks.
     */
    private static Intent choose(SCMicroBlogEditActivity edit, int position) throws Exception {
        return choose(edit, R.id.scmicroblog_ImageButton, position);
    }

    private static void save(SCMicroBlogEditActivity edit, String title) {
        ((EditText) edit.findViewById(R.id.scmicroblog_EditTitle)).setText(title);
        ((EditText) edit.findViewById(R.id.scmicroblog_EditDescription)).setText(title + " text");
        // Selects the save item directly on the activity rather than opening the menu. The
        // description is the title plus " text", the same shape article() builds.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.scmicrblog_save_article));
    }

    @Test
    public void aPhotoArticleIsUploadedAndShownAtTheTop() throws Exception {
        // Two stored articles with older and newer epoch-millisecond dates, so the final list
        // order can be checked.
        putBlog(dropbox, article("Older", 1_500_000_000_000L, "text", ""), article("Newer", 1_600_000_000_000L, "text", ""));
        signIn(TOKEN);
        grantAll();
        answerIntents(CAMERA);
        ActivityController<HostExampleActivity> hostController = Robolectric.buildActivity(HostExampleActivity.class).setup();
        final HostExampleActivity host = hostController.get();
        // Waits until both stored articles are laid out as rows before the new button is used.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(host).getChildCount() == 2;
            }
        });

        host.findViewById(R.id.scmicrblog_newArticle).performClick();
        // Robolectric only records the started activity. The editor is then built by hand from the
        // captured intent, which carries the host's page id.
        Intent editIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(HostExampleActivity.PAGE_ID, editIntent.getStringExtra("PAGE_ID"));
        final SCMicroBlogEditActivity edit = Robolectric.buildActivity(SCMicroBlogEditActivity.class, editIntent).setup().get();
        Intent camera = choose(edit, 1);
        // The camera gets a FileProvider content URI for the file at mediaPath, not a file URI.
        // The provider path segment is "microblog".
        assertEquals(Uri.parse("content://" + MicroBlogFileHelper.AUTHORITY + "/microblog/" + new File(edit.mediaPath).getName()),
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        byte[] photo = png(64, 48);
        // Writes the photo where the camera would, before the RESULT_OK result is delivered.
        Files.write(new File(edit.mediaPath).toPath(), photo);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        save(edit, "Holiday");
        waitForFinish(edit);

        // The result intent carries the created model. The uploaded media is stored under its uuid
        // with a jpg extension and must match the written PNG bytes exactly.
        SCMicroBlogModel created = shadowOf(edit).getResultIntent().getParcelableExtra("MICRO_BLOG_MODEL");
        assertArrayEquals(photo, dropbox.get(client().buildPath(created.getUuid(), "image", "jpg")));
        JSONArray blog = blog(dropbox);
        // The new article is appended to the stored array at index 2, while the list shows it
        // first.
        assertEquals(3, blog.length());
        assertEquals("Holiday", blog.getJSONObject(2).getString("blogTitle"));
        assertEquals(created.getUuid(), blog.getJSONObject(2).getString("blogUUID"));

        // Passing the editor's result to the host inserts the row at once, before any reload.
        shadowOf(host).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(3, list(host).getChildCount());
        assertEquals("Holiday", title(list(host), 0));
        // After the pause and resume, the wait for the progress bar to hide lets the page finish
        // loading. The three rows must then still be newest first, with the new article on top.
        hostController.pause().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.findViewById(R.id.scmicroblog_ProgressBar).getVisibility() != View.VISIBLE;
            }
        });
        RecyclerView list = list(host);
        assertEquals(3, list.getChildCount());
        assertEquals("Holiday", title(list, 0));
        assertEquals("Newer", title(list, 1));
        assertEquals("Older", title(list, 2));
    }

    @Test
    public void theNewButtonLoggedOutOffersSignIn() throws Exception {
        HostExampleActivity host = openPage();
        // Drops whatever the page started when it opened, so the started activity read later is
        // the one from the dialog.
        shadowOf(host).getNextStartedActivity();

        host.findViewById(R.id.scmicrblog_newArticle).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog button before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(SCMicroBlogLogin.class.getName(), login.getComponent().getClassName());
        // The login screen receives the same KEY that signIn builds its redirect scheme from.
        assertEquals(KEY, login.getStringExtra("dropboxApiKey"));
    }

    @Test
    public void anEmptyTitleIsRefused() throws Exception {
        signIn(TOKEN);
        SCMicroBlogEditActivity edit = Robolectric.buildActivity(SCMicroBlogEditActivity.class).setup().get();
        save(edit, "");
        // The sleep gives any background save time to run. A null blog afterwards therefore means
        // nothing was uploaded, not that the upload had not happened yet.
        Thread.sleep(200);

        assertEquals(edit.getString(R.string.scmicroblog_article_name_required), ShadowToast.getTextOfLatestToast());
        assertNull(dropbox.get(DropboxClient.jsonFilePath));
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void theDialogPositionsStartGalleryPhotoAndVideo() throws Exception {
        grantAll();
        // Registering all three intents lets every position start something, so no choose call
        // returns null.
        answerIntents(GALLERY, CAMERA, RECORDER);
        SCMicroBlogEditActivity edit = Robolectric.buildActivity(SCMicroBlogEditActivity.class).setup().get();

        Intent gallery = choose(edit, 0);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, choose(edit, 1).getAction());
        // Choosing the photo position creates its target file in a microblog folder under external
        // storage.
        assertEquals(new File(StorageDirs.getBaseDir(), "microblog"), new File(edit.mediaPath).getParentFile());
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, choose(edit, 2).getAction());
    }

    @Test
    public void galleryAndVideoResultsBecomeTheMedia() throws Exception {
        grantAll();
        answerIntents(GALLERY, RECORDER);
        final SCMicroBlogEditActivity edit = Robolectric.buildActivity(SCMicroBlogEditActivity.class).setup().get();
        // The picked file is addressed by a file URI, so its path comes straight from the URI.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        Files.write(picture.toPath(), png(10, 10));

        shadowOf(edit).receiveResult(choose(edit, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(picture.getPath(), edit.model.getMediaUrl());
        assertEquals("image", edit.model.getType());
        // The type and extension follow the picked file: picked.png gives "image" and "png".
        assertEquals("png", edit.model.getExtension());

        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recorded.mp4");
        Files.write(video.toPath(), new byte[] { 0, 0, 0, 24 });
        shadowOf(edit).receiveResult(choose(edit, 2), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(video.getPath(), edit.model.getMediaUrl());
        assertEquals("video", edit.model.getType());
        // Four bytes are not a real video, so the editor reports that no thumbnail was made.
        // Waiting for that message also lets the video result finish before the extension is
        // checked.
        waitForMessage(R.string.scmicroblog_not_created_thumbnail);
        assertEquals("mp4", edit.model.getExtension());

        // A content URI without a data column stands for its own path; a result without a URI changes nothing.
        final Uri clip = MicroBlogFileHelper.getUriForFile(new File(StorageDirs.getBaseDir(), "microblog/clip.3gp"), edit);
        shadowOf(edit).receiveResult(choose(edit, 2), Activity.RESULT_OK, new Intent().setData(clip));
        assertEquals(clip.getPath(), edit.model.getMediaUrl());
        shadowOf(edit).receiveResult(choose(edit, 2), Activity.RESULT_OK, null);
        assertEquals(clip.getPath(), edit.model.getMediaUrl());
        // The extension is waited for rather than asserted at once, because it may be set after
        // receiveResult returns.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "3gp".equals(edit.model.getExtension());
            }
        });
    }

    @Test
    public void aPermissionGrantReplaysTheAction() throws Exception {
        // Permissions are not granted here, so choosing the photo position only requests them.
        answerIntents(CAMERA);
        SCMicroBlogEditActivity edit = Robolectric.buildActivity(SCMicroBlogEditActivity.class).setup().get();

        choose(edit, 1);
        ShadowActivity.PermissionsRequest request = shadowOf(edit).getLastRequestedPermission();
        assertArrayEquals(PermissionHelper.CAMERA_STORAGE_PERMISSIONS, request.requestedPermissions);

        grantAll();
        // Answering with both permissions granted must start the camera from the first tap,
        // without a second tap.
        edit.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theEditorKeepsItsStateAndDatePickerAcrossRecreation() throws Exception {
        signIn(TOKEN);
        ActivityController<SCMicroBlogEditActivity> controller = Robolectric.buildActivity(SCMicroBlogEditActivity.class).setup();
        SCMicroBlogEditActivity edit = controller.get();
        String uuid = edit.model.getUuid();
        // Set directly to check that the path survives recreation. No file exists at it.
        edit.mediaPath = "/sdcard/microblog/photo.jpg";
        // This server never answers, so the save stays in progress and the progress bar is still
        // showing after recreation.
        MockWebServer silent = contentServer(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        save(edit, "Kept");
        edit.findViewById(R.id.scmicroblog_ButtonSelectDate).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Month 0 in the update call that follows means January, because DatePicker months count
        // from zero.
        DatePickerFragment picker = (DatePickerFragment) edit.getSupportFragmentManager().findFragmentByTag("DatePickerFragment");
        ((DatePickerDialog) picker.getDialog()).getDatePicker().updateDate(2020, 0, 15);

        // Recreating runs the same state save and restore that a configuration change triggers.
        edit = controller.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(uuid, edit.model.getUuid());
        assertEquals("Kept", edit.model.getTitle());
        assertEquals("/sdcard/microblog/photo.jpg", edit.mediaPath);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.scmicroblog_ProgressBar).getVisibility());
        picker = (DatePickerFragment) edit.getSupportFragmentManager().findFragmentByTag("DatePickerFragment");
        DatePicker datePicker = ((DatePickerDialog) picker.getDialog()).getDatePicker();
        assertEquals(2020, datePicker.getYear());
        assertEquals(15, datePicker.getDayOfMonth());
        // Calling onDateSet directly acts as the user confirming the dialog. The model date and
        // the label, in formatDate's format, must both follow it.
        picker.onDateSet(datePicker, 2021, 5, 1);
        Calendar picked = Calendar.getInstance();
        picked.setTime(edit.model.getDate());
        assertEquals(2021, picked.get(Calendar.YEAR));
        assertEquals(DatePickerFragment.formatDate(edit.model.getDate()),
                ((TextView) edit.findViewById(R.id.scmicroblog_SelectDate)).getText().toString());
        silent.shutdown();
    }

    @Test
    public void aFailedDownloadOrUploadIsToldAndTheEditorStaysOpen() throws Exception {
        signIn(TOKEN);
        SCMicroBlogEditActivity edit = Robolectric.buildActivity(SCMicroBlogEditActivity.class).setup().get();
        // The server answers with a 500 first, then an empty list, then another 500.
        MockWebServer failing = contentServer(new MockResponse().setResponseCode(500));
        failing.enqueue(new MockResponse().setBody("[]"));
        failing.enqueue(new MockResponse().setResponseCode(500));

        // The first save stops after its single request fails, giving a count of 1. The second
        // save gets the empty list and fails on its next request, so the count reaches 3.
        for (int requests : new int[] { 1, 3 }) {
            save(edit, "Unsaved");
            assertSaveFailureTold(edit);
            assertEquals(requests, failing.getRequestCount());
        }
        failing.shutdown();
    }
}
