/*
 * Shared setup and helpers for the micro blog tests. Before each test, reflection clears the
 * DropboxClient singleton and FileProvider's cached roots, and a new DropboxStandIn starts for the
 * client to use. After each test it is stopped. The helpers sign in through the login screen's
 * redirect, open the host page and wait for it to load, make device intents resolvable, and grant
 * permissions. They also drive the media dialog, poll the main looper for conditions, and build
 * blog JSON, articles and blank PNG images.
 */
package com.branelor.modules.scmicroblog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branelor.DropboxStandIn;
import com.branelor.HostExampleActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the Dropbox stand-in for each test and points a fresh DropboxClient at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MicroBlogTestBase {
    /**
     * DropboxStandIn is built with this token, and signIn hands the same one to the app.
     */
    static final String TOKEN = "test-token";
    /**
     * Part of the redirect scheme in signIn. The login screen also receives it as the
     * dropboxApiKey extra.
     */
    static final String KEY = "sampleappkey1";
    /**
     * Matches the gallery pick intent by action, images content URI and type, so answerIntents can
     * make it resolvable.
     */
    static final Intent GALLERY = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    DropboxStandIn dropbox;

    @Before
    public void startDropbox() throws Exception {
        // Clearing the singleton makes getInstance build a new client, so no token or host from an
        // earlier test carries over.
        Field instance = DropboxClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider caches its roots, which lie in the previous test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        dropbox = new DropboxStandIn(TOKEN);
        // Both hosts point at the same local server. contentServer can later move contentHost on
        // its own.
        DropboxClient.apiHost = DropboxClient.contentHost = dropbox.start();
    }

    @After
    public void stopDropbox() throws Exception {
        dropbox.stop();
    }

    static DropboxClient client() {
        return DropboxClient.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The browser's last step of the sign-in: the redirect with the token. */
    static void signIn(String token) {
        // The token travels in the URI fragment. Calling setup on the login activity runs the
        // redirect handling.
        Robolectric.buildActivity(SCMicroBlogLogin.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("db-" + KEY + "://2/token#access_token=" + token + "&token_type=bearer&uid=1"))).setup();
    }

    /**
     * The page is returned only after its progress bar hides, so the list has loaded or failed by
     * then.
     */
    static HostExampleActivity openPage() throws Exception {
        final HostExampleActivity host = Robolectric.buildActivity(HostExampleActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.findViewById(R.id.scmicroblog_ProgressBar).getVisibility() != View.VISIBLE;
            }
        });
        return host;
    }

    /** Lets the device answer these intents, as its camera and gallery apps would. */
    static void answerIntents(Intent... intents) {
        for (Intent intent : intents) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "device.apps";
            info.activityInfo.name = intent.getAction();
            // Each intent gets its own resolve entry, so the package manager finds an app for it.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

    static void grantAll() {
        // Read storage is granted as well as the two permissions in CAMERA_STORAGE_PERMISSIONS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps the media view and the dialog item at that position; returns what the screen started. */
    static Intent choose(MediaPostActivity screen, int mediaView, int position) throws Exception {
        // The dialog may appear only after posted work has run, hence the wait.
        screen.findViewById(mediaView).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The position is also used as the item id.
        dialog.getListView().performItemClick(null, position, position);
        // Dismissing the dialog stops the next choose call from seeing it as still showing.
        dialog.dismiss();
        // Gives null when the screen started nothing for a result, for example while it is still
        // requesting permissions.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** Points the content host at a server that gives this one answer. */
    static MockWebServer contentServer(MockResponse answer) throws Exception {
        // Port 0 picks a free port. Only contentHost moves, so API calls still reach the main
        // server. The caller shuts this server down.
        MockWebServer server = new MockWebServer();
        server.enqueue(answer);
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        DropboxClient.contentHost = "http://127.0.0.1:" + server.getPort();
        return server;
    }

    /**
     * Idles the main looper and checks the condition up to 500 times, sleeping 20 ms in between,
     * so it fails after about 10 seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until the latest message shown is the string with this id. */
    static void waitForMessage(final int messageId) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(messageId).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the screen's progress bar to hide, then checks that the screen told the failure and stays open. */
    static void assertSaveFailureTold(Activity screen) throws Exception {
        final View progress = screen.findViewById(R.id.scmicroblog_ProgressBar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() != View.VISIBLE;
            }
        });
        // The upload error must be the latest toast, and the screen must not be finishing.
        assertEquals(screen.getString(R.string.scmicroblog_error_upload_your_article), ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
    }

    static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    static RecyclerView list(Activity host) {
        RecyclerView list = host.findViewById(R.id.scmicroblog_list);
        // Measuring and laying out at 480 by 4000 gives the RecyclerView room to create a child
        // view for every row. Without a layout it has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.scmicroblog_Title)).getText().toString();
    }

    static void putBlog(DropboxStandIn dropbox, SCMicroBlogModel... models) {
        // Each model's toJson goes into one array, written as the blog file.
        JSONArray array = new JSONArray();
        for (SCMicroBlogModel model : models) {
            array.put(model.toJson());
        }
        dropbox.put(DropboxClient.jsonFilePath, array.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JSONArray blog(DropboxStandIn dropbox) throws Exception {
        return new JSONArray(new String(dropbox.get(DropboxClient.jsonFilePath), StandardCharsets.UTF_8));
    }

    static SCMicroBlogModel article(String title, long date, String type, String extension) {
        // The date and create date share one value, and the description is the title plus " text".
        SCMicroBlogModel model = new SCMicroBlogModel();
        model.setTitle(title);
        model.setDescription(title + " text");
        model.setDate(new java.util.Date(date));
        model.setCreateDate(new java.util.Date(date));
        model.setType(type);
        model.setExtension(extension);
        return model;
    }

    /**
     * An all-black RGB PNG of the given size, encoded with ImageIO. Tests read its width back to
     * tell images apart.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
