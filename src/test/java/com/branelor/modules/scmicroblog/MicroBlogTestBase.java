package com.branelor.modules.scmicroblog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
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

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the Dropbox stand-in for each test and points a fresh DropboxClient at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MicroBlogTestBase {
    static final String TOKEN = "test-token";
    static final String KEY = "sampleappkey1";
    DropboxStandIn dropbox;

    @Before
    public void startDropbox() throws Exception {
        Field instance = DropboxClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider caches its roots, which lie in the previous test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        dropbox = new DropboxStandIn(TOKEN);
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
        Robolectric.buildActivity(SCMicroBlogLogin.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("db-" + KEY + "://2/token#access_token=" + token + "&token_type=bearer&uid=1"))).setup();
    }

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
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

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

    static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    static RecyclerView list(Activity host) {
        RecyclerView list = host.findViewById(R.id.scmicroblog_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.scmicroblog_Title)).getText().toString();
    }

    static void putBlog(DropboxStandIn dropbox, SCMicroBlogModel... models) {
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
        SCMicroBlogModel model = new SCMicroBlogModel();
        model.setTitle(title);
        model.setDescription(title + " text");
        model.setDate(new java.util.Date(date));
        model.setCreateDate(new java.util.Date(date));
        model.setType(type);
        model.setExtension(extension);
        return model;
    }

    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
