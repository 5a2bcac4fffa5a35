/*
 * Covers signing in to Dropbox. A logged-out page starts the login screen, which sends the browser
 * to the OAuth2 authorize page; after sign-in the page shows the empty list and starts no login.
 * The client and storage both drop a token the server refuses, and the user sees a server error
 * toast. A redirect that lacks token_type leaves the stored token alone.
 */
package com.branelor.modules.scmicroblog;

import android.content.Intent;
import android.view.View;

import com.branelor.HostExampleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends MicroBlogTestBase {

    private static String storedToken() {
        // Reads the token straight from the private preferences file named after the package plus
        // tokenDropboxSave, to check what outlives the client.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "tokenDropboxSave", 0).getString("token", null);
    }

    @Test
    public void loggedOutPageStartsLoginAndTheRedirectSignsIn() throws Exception {
        HostExampleActivity host = openPage();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(SCMicroBlogLogin.class.getName(), login.getComponent().getClassName());
        // The app key reaches the login screen as the dropboxApiKey extra.
        assertEquals(KEY, login.getStringExtra("dropboxApiKey"));

        SCMicroBlogLogin screen = Robolectric.buildActivity(SCMicroBlogLogin.class, login).setup().get();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The authorize URL asks for a token directly and redirects to the db- scheme built from
        // the key, which the app receives.
        assertTrue(browser.getDataString().startsWith("https://www.dropbox.com/oauth2/authorize?response_type=token&client_id="
                + KEY + "&redirect_uri=db-" + KEY + "://2/token"));

        signIn(TOKEN);
        assertEquals(TOKEN, storedToken());
        host = openPage();
        assertEquals(View.VISIBLE, host.findViewById(R.id.scmicroblog_empty).getVisibility());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aRefusedTokenIsCleared() throws Exception {
        signIn("stale-token");
        // The client counts as logged in as soon as it holds a token, before any call has checked
        // that token.
        assertTrue(client().isLoggedIn());

        openPage();

        assertFalse(client().isLoggedIn());
        assertNull(storedToken());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.scmicroblog_server_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRedirectWithoutTokenTypeKeepsTheToken() {
        signIn(TOKEN);
        // The fragment has access_token but no token_type, so this redirect must not replace the
        // stored token.
        client().parseAccessToken("db-" + KEY + "://2/token#access_token=other");
        assertEquals(TOKEN, storedToken());
    }
}
