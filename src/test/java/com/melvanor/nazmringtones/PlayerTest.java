package com.melvanor.nazmringtones;

import static com.melvanor.nazmringtones.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvanor.nazmringtones.fragment.FragmentSearch;
import com.melvanor.nazmringtones.fragment.FragmentShowPhoto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import unnamed.Article;
import unnamed.TaskStatus;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static PlayArticleActivity openPlayer(MainActivity main, ListView list, int position) {
        row(list, position).performClick();
        return Robolectric.buildActivity(PlayArticleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(PlayArticleActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void rowOpensThePlayerThatMovesPlaysSharesAndCloses() throws Exception {
        MainActivity main = launch();
        ListView explore = explore(main);
        PlayArticleActivity player = openPlayer(main, explore, 0);
        ViewPager pager = (ViewPager) player.findViewById(R.id.view_pager);
        assertEquals("Udaas Dil", text(player, R.id.tv_word1));
        assertEquals("Volume 4, page 59", text(player, R.id.tv_volume1));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.btn_prev).getVisibility());
        player.findViewById(R.id.btn_next).performClick();
        assertEquals("Phoolon Ki Mehak", text(player, R.id.tv_word1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_prev).getVisibility());
        player.findViewById(R.id.btn_prev).performClick();
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals("Dil Ka Safar", text(player, R.id.tv_word1));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://content.example/lernen/nazm/zafar/artikel/tone.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        player.findViewById(R.id.btn_volume1).performClick();
        waitFor(() -> text(player, R.id.tv_volume1).equals(getString(R.string.title_playing)));

        player.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Dil Ka Safar"));
        player.findViewById(R.id.btn_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theLoaderPageFetchesTheNextBatchOfItsList() throws Exception {
        MainActivity main = launch();
        ListView explore = explore(main);
        PlayArticleActivity player = openPlayer(main, explore, 19);
        ViewPager pager = (ViewPager) player.findViewById(R.id.view_pager);
        assertEquals(21, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_next).getVisibility());
        pager.setCurrentItem(20);
        waitFor(() -> pager.getAdapter().getCount() == 41);
        assertEquals(20, pager.getCurrentItem());
        assertEquals("Lambi Raat", text(player, R.id.tv_word1));
        FragmentShowPhoto page = (FragmentShowPhoto) player.fragmentStack.get(20);
        assertFalse(page.isLoadingPage());
        assertTrue(page.getArguments().getString("path_image").endsWith("/artikel/ghazal.png"));
        assertTrue(((FragmentShowPhoto) player.fragmentStack.get(40)).isLoadingPage());
        assertEquals("the list the player was handed does not grow", 20, rows(explore));

        // A search's loader fetches the next matches; a short batch ends loading and its loader page.
        main.openSearch();
        waitFor(() -> fragment(main.getSupportFragmentManager(), FragmentSearch.class) != null);
        EditText input = (EditText) main.findViewById(R.id.ed_search);
        search(input, "dil");
        ListView results = list(main, FragmentSearch.class, R.id.list_datas);
        waitFor(() -> rows(results) == 20);
        PlayArticleActivity searchPlayer = openPlayer(main, results, 19);
        searchPlayer.findViewById(R.id.btn_next).performClick();
        ViewPager searchPager = (ViewPager) searchPlayer.findViewById(R.id.view_pager);
        waitFor(() -> searchPager.getAdapter().getCount() == 25);
        assertEquals(20, searchPager.getCurrentItem());
        assertTrue(text(searchPlayer, R.id.tv_word1).toLowerCase().contains("dil"));
        for (int i = 21; i < 25; i++) searchPlayer.findViewById(R.id.btn_next).performClick();
        assertEquals(24, searchPager.getCurrentItem());
        assertEquals(View.INVISIBLE, searchPlayer.findViewById(R.id.btn_next).getVisibility());
    }

    @Test
    public void theIndexStaysInTheListAndUnderSixHundredArticles() throws Exception {
        MainActivity main = launch();
        ArrayList<Article> many = new ArrayList<>();
        for (int i = 0; i < 600; i++) many.add(new Article(new JSONObject().put("id", "" + i).put("title", "poem " + i)));
        main.appSettings.setArticles(many);
        TaskStatus status = new TaskStatus(1);
        status.setCanLoadMore(true);
        main.appSettings.setStatus(status);
        main.appSettings.setCurrentIndex(599);
        PlayArticleActivity player = Robolectric.buildActivity(PlayArticleActivity.class).setup().get();
        player.findViewById(R.id.btn_next).performClick();
        assertEquals("More than 600 articles can't be shown", ShadowToast.getTextOfLatestToast());
        assertEquals("Poem 599", text(player, R.id.tv_word1));
        // The server has nothing past 600, so the batch is empty: paging ends and the loader page leaves.
        ViewPager pager = (ViewPager) player.findViewById(R.id.view_pager);
        Fragment loader = player.fragmentStack.get(600);
        pager.setCurrentItem(600);
        waitFor(() -> pager.getAdapter().getCount() == 600);
        assertEquals(599, pager.getCurrentItem());
        assertTrue(loader.isDetached());

        main.appSettings.setCurrentIndex(-1);
        assertTrue(Robolectric.buildActivity(PlayArticleActivity.class).setup().get().isFinishing());
    }
}
