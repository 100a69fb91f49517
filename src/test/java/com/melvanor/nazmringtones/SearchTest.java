package com.melvanor.nazmringtones;

import static com.melvanor.nazmringtones.AppDriver.*;
import static org.junit.Assert.*;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.melvanor.nazmringtones.fragment.FragmentSearch;
import com.melvanor.nazmringtones.view.DBListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.Article;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static EditText openSearch(MainActivity main) throws Exception {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_search, 0));
        waitFor(() -> fragment(main.getSupportFragmentManager(), FragmentSearch.class) != null);
        assertEquals("Search", toolbar.getTitle().toString());
        assertFalse(toolbar.getMenu().findItem(R.id.action_search).isVisible());
        return (EditText) main.findViewById(R.id.ed_search);
    }

    @Test
    public void searchItemListsMatchesAndPages() throws Exception {
        MainActivity main = launch();
        EditText input = openSearch(main);
        search(input, "DIL");
        DBListView list = (DBListView) list(main, FragmentSearch.class, R.id.list_datas);
        waitFor(() -> rows(list) == 20);
        for (int i = 0; i < 20; i++) {
            assertTrue(((Article) list.getAdapter().getItem(i)).getTitle().toLowerCase().contains("dil"));
        }
        scrollToEnd(list);
        assertEquals(25, rows(list));
        assertFalse(list.isAllowAddPage());

        // A later search replaces the results, behind the progress dialog.
        search(input, "raat");
        waitFor(() -> rows(list) == 3);
        assertFalse(list.isAllowAddPage());
    }

    @Test
    public void emptyKeywordAndOfflineShowToasts() throws Exception {
        MainActivity main = launch();
        EditText input = openSearch(main);
        search(input, "  ");
        assertEquals(getString(R.string.info_empty), ShadowToast.getTextOfLatestToast());
        setOnline(false);
        search(input, "dil");
        assertEquals(getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows((DBListView) list(main, FragmentSearch.class, R.id.list_datas)));
    }
}
