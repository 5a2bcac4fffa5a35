package com.branelor;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branelor.modules.scmicroblog.DropboxClient;
import com.branelor.modules.scmicroblog.R;
import com.branelor.modules.scmicroblog.SCMicroBlogLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): brings up the Dropbox stand-in, signs in through SCMicroBlogLogin as the
 * browser's last step does, opens the page in the host example under Robolectric and prints what
 * the page shows. Run by `mvn -q test -Dtest=HostExampleRun`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExampleRun {

    @Test
    public void start() throws Exception {
        String token = "host-example-token";
        DropboxStandIn dropbox = new DropboxStandIn(token);
        DropboxClient.apiHost = DropboxClient.contentHost = dropbox.start();
        String scheme = RuntimeEnvironment.getApplication().getString(R.string.db_login_protocol_scheme);
        Robolectric.buildActivity(SCMicroBlogLogin.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(scheme + "://2/token#access_token=" + token + "&token_type=bearer&uid=1"))).setup();

        HostExampleActivity host = Robolectric.buildActivity(HostExampleActivity.class).setup().get();
        View progress = host.findViewById(R.id.scmicroblog_ProgressBar);
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("The page shows:");
        if (host.findViewById(R.id.scmicroblog_empty).getVisibility() == View.VISIBLE) {
            System.out.println("  The blog is empty.");
        }
        RecyclerView list = host.findViewById(R.id.scmicroblog_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.scmicroblog_Title) + " | " + text(row, R.id.scmicroblog_Date)
                    + " | " + text(row, R.id.scmicroblog_Description));
        }
        dropbox.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
