/*
 * Drives the Categories tab through the home activity. It opens a category, pages and refreshes
 * that category's article list, and leaves it with the back key and with the up button. It also
 * loads the category list from the server when no list is held. The expected data is three
 * categories, with the first holding 25 articles served 20 to a page. A server outage is made by
 * pointing the JVM's HTTP proxy port at 1. The real port is put back in a finally block, so later
 * tests in the same JVM can still reach the test content server.
 */
package com.melvanor.nazmringtones;

import static com.melvanor.nazmringtones.AppDriver.*;
import static org.junit.Assert.*;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.ListView;

import com.melvanor.nazmringtones.fragment.FragmentCategory;
import com.melvanor.nazmringtones.fragment.FragmentDetailCategory;
import com.melvanor.nazmringtones.fragment.FragmentHome;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import unnamed.Article;
import unnamed.Category;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * Reads the toolbar title, which the activity changes as screens open and close.
     */
    private static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void categoryTabOpensACategoryThatPagesAndGoesBack() throws Exception {
        MainActivity main = launch();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ListView categories = list(main, FragmentCategory.class, R.id.list_datas);
        // There is no wait here, because the list is expected to be full at once from the
        // categories held at launch. The second test clears them to force a fetch.
        assertEquals(3, rows(categories));
        row(categories, 0).performClick();
        // Opening the detail happens asynchronously, so the test waits until the fragment appears
        // anywhere in the fragment tree.
        waitFor(() -> fragment(main.getSupportFragmentManager(), FragmentDetailCategory.class) != null);
        assertEquals("Ghazal", title(main));
        // The detail covers the home fragment by hiding it, not by removing it.
        assertTrue(fragment(main.getSupportFragmentManager(), FragmentHome.class).isHidden());
        ListView list = list(main, FragmentDetailCategory.class, R.id.list_artikel);
        waitFor(() -> rows(list) == 20);
        // Scrolling to the last row loads the second page, and 20 rows plus 5 gives 25.
        scrollToEnd(list);
        assertEquals(25, rows(list));
        // Index 24 is the 25th and final row.
        assertEquals("1", ((Article) list.getAdapter().getItem(24)).getId());
        FragmentDetailCategory detail = fragment(main.getSupportFragmentManager(), FragmentDetailCategory.class);
        // A refresh drops the second page and shows only the first 20 rows again.
        detail.onRefresh();
        waitFor(() -> rows(list) == 20);
        // A pull to refresh that reaches no server stops its spinner after the error.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) detail.getView().findViewById(R.id.swipe_to_refresh);
        String port = System.getProperty("http.proxyPort");
        // Port 1 has no listener, so every request through the proxy fails. The finally block
        // restores the real port even when the wait times out.
        System.setProperty("http.proxyPort", "1");
        try {
            // The spinner is set by hand, because onRefresh is called directly rather than through
            // a swipe gesture.
            swipe.setRefreshing(true);
            detail.onRefresh();
            waitFor(() -> getString(R.string.info_server_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertFalse(swipe.isRefreshing());

        // A true result means the activity consumed the back key by closing the detail.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(() -> fragment(main.getSupportFragmentManager(), FragmentDetailCategory.class) == null);
        assertEquals("Categories", title(main));
        assertFalse(fragment(main.getSupportFragmentManager(), FragmentHome.class).isHidden());
        // Once the detail is gone, handleBackPress returns false, so back would go to the system.
        assertFalse("nothing stacked: back falls through", main.handleBackPress());

        row(categories, 2).performClick();
        waitFor(() -> fragment(main.getSupportFragmentManager(), FragmentDetailCategory.class) != null);
        // The up button must close the detail just as the back key does.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        waitFor(() -> fragment(main.getSupportFragmentManager(), FragmentDetailCategory.class) == null);
    }

    @Test
    public void categoriesAreFetchedWhenNotCachedAndFailuresShowTheServerMessage() throws Exception {
        MainActivity main = launch();
        // Clearing the held categories makes the Categories tab fetch them from the server.
        main.appSettings.setCategories(null);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ListView categories = list(main, FragmentCategory.class, R.id.list_datas);
        waitFor(() -> rows(categories) == 3);
        ArrayList<Category> unknown = new ArrayList<>();
        // The server is expected not to know this category id.
        unknown.add(new Category(new JSONObject("{\"id\":\"9\",\"name\":\"lost\"}")));
        main.appSettings.setCategories(unknown);
        main.openCategory(unknown.get(0));
        // The toast is expected to show the server's own message rather than the generic server
        // error.
        waitFor(() -> "no such category".equals(ShadowToast.getTextOfLatestToast()));
    }
}
