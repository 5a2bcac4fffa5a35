/*
 * Opens the host activity as a signed-in user and expects a visible MicroBlogListFragment in the
 * content view that carries the host's PAGE_ID argument. ModuleDelegate must return null for a
 * page type other than microblog.
 */
package com.branelor.modules.scmicroblog;

import com.branelor.FragmentInfo;
import com.branelor.HostExampleActivity;
import com.branelor.PageRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PageTest extends MicroBlogTestBase {

    @Test
    public void hostShowsTheMicroblogPageAndOtherTypesGetNothing() throws Exception {
        signIn(TOKEN);
        HostExampleActivity host = openPage();

        MicroBlogListFragment page = (MicroBlogListFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(HostExampleActivity.PAGE_ID, page.getArguments().getString("PAGE_ID"));
        assertTrue(page.isVisible());
        assertNull(new ModuleDelegate().getPageFragmentInfo(RuntimeEnvironment.getApplication(), new PageRequest("gallery", "p1")));
    }
}
