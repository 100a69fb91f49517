/*
 * Checks the Explore list against the test content server: paging until a short page arrives, when
 * a pull to refresh may start, the page limit counted across refreshes, and recovery after the
 * server could not be reached. isAllowAddPage on DBListView tells whether reaching the end may
 * load another page. Outages are made by setting the JVM's HTTP proxy port to 1, and the real port
 * is restored in a finally block.
 */
package com.melvanor.nazmringtones;

import static com.melvanor.nazmringtones.AppDriver.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvanor.nazmringtones.fragment.FragmentExplore;
import com.melvanor.nazmringtones.view.DBListView;
import com.melvanor.nazmringtones.view.DBSwipeToRefresh;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.Article;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    @Test
    public void showsNewestPagesToTheEndAndStops() throws Exception {
        // A first launch finds no image loader set up yet; the rows request their images through it.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        MainActivity main = launch();
        DBListView list = (DBListView) explore(main);
        // The newest article, id 45, comes first.
        assertEquals("45", ((Article) list.getAdapter().getItem(0)).getId());
        assertEquals("Udaas Dil", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        scrollToEnd(list);
        assertEquals(40, rows(list));
        // Page one holds ids 45 down to 26, so row 20 starts page two at id 25.
        assertEquals("25", ((Article) list.getAdapter().getItem(20)).getId());
        assertTrue(list.isAllowAddPage());
        scrollToEnd(list);
        // The third page holds only 5 rows, for 45 in all, and a page shorter than 20 turns paging
        // off.
        assertEquals(45, rows(list));
        assertFalse("a short page ends paging", list.isAllowAddPage());
    }

    @Test
    public void pullToRefreshReloadsTheFirstPageUpToThirtyPages() throws Exception {
        MainActivity main = launch();
        FragmentExplore explore = fragment(main.getSupportFragmentManager(), FragmentExplore.class);
        DBListView list = (DBListView) explore(main);
        scrollToEnd(list);
        DBSwipeToRefresh swipe = (DBSwipeToRefresh) explore.getView().findViewById(R.id.swipe_to_refresh);
        list.setSelection(0);
        // The scroll back to row 0 settles over several looper turns, so the test waits until the
        // list cannot scroll up any further.
        waitFor(() -> !list.canScrollVertically(-1));
        assertFalse("a pull may start at the top", swipe.canChildScrollUp());
        // canChildScrollUp returning true is how the swipe layout refuses a pull. The activity's
        // flag makes it refuse while another tab is showing.
        main.exploreRefreshEnabled = false;
        assertTrue("no pull while another tab shows", swipe.canChildScrollUp());
        main.exploreRefreshEnabled = true;
        // The first load and the page above counted 2 pages; each refresh counts one more.
        for (int page = 3; page <= 31; page++) {
            // Each refresh installs a new adapter, so comparing adapters tells the new load apart
            // from the old rows.
            ListAdapter before = list.getAdapter();
            explore.onRefresh();
            waitFor(() -> list.getAdapter() != before && rows(list) == 20);
            // Refreshes that bring the count to pages 3 through 30 still allow paging. The one
            // that reaches page 31 turns it off.
            assertEquals("paging stops after 30 pages", page <= 30, list.isAllowAddPage());
        }
    }

    @Test
    public void unreachableServerShowsErrorAndRetriesOnTheNextLoad() throws Exception {
        startServer();
        String port = System.getProperty("http.proxyPort");
        // The port is set before launch, so the very first load fails.
        System.setProperty("http.proxyPort", "1");
        try {
            MainActivity main = launch();
            waitFor(() -> getString(R.string.info_server_error).equals(ShadowToast.getTextOfLatestToast()));
            FragmentExplore explore = fragment(main.getSupportFragmentManager(), FragmentExplore.class);
            // A failed load leaves isDataLoaded false, so calling loadData again retries the load.
            assertFalse(explore.isDataLoaded());
            System.setProperty("http.proxyPort", port);
            explore.loadData();
            ListView list = list(main, FragmentExplore.class, R.id.list_artikel);
            waitFor(() -> rows(list) == 20);
            // Once rows arrive, the empty-result notice stays hidden.
            assertEquals(View.GONE, explore.getView().findViewById(R.id.tv_no_result).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
