/*
 * Checks favorites from each place that changes them: the heart on a list row, the item menu, and
 * the player's favorite button. A change must show at once in the Favorites tab and in each row's
 * heart icon. It must also be written to favorites.json in the app's storage directory and survive
 * a new launch that reads that file back. Favorite state is read from the heart icon text that a
 * freshly bound row shows.
 */
package com.melvanor.nazmringtones;

import static com.melvanor.nazmringtones.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvanor.nazmringtones.fragment.FragmentFavorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    /**
     * Binds a new view for the row, so the icon text reflects the current favorite state rather
     * than an old binding.
     */
    private static String heart(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.btn_heart)).getText().toString();
    }

    @Test
    public void rowHeartStoresFavoritesAcrossLaunchesAndRefreshesTheLists() throws Exception {
        MainActivity main = launch();
        ListView explore = explore(main);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        View noResult = fragment(main.getSupportFragmentManager(), FragmentFavorite.class).getView().findViewById(R.id.tv_no_result);
        assertEquals(View.VISIBLE, noResult.getVisibility());
        // Row 3 is article id 42, and it starts out not being a favorite.
        assertEquals(getString(R.string.icon_heart_outline), heart(explore, 3));

        row(explore, 3).findViewById(R.id.btn_heart).performClick();
        ListView favorites = list(main, FragmentFavorite.class, R.id.list_datas);
        // There is no wait, because adding the favorite updates the Favorites list within the
        // click.
        assertEquals(1, rows(favorites));
        assertEquals(View.GONE, noResult.getVisibility());
        assertEquals(getString(R.string.icon_heart), heart(explore, 3));
        File file = new File(main.appSettings.getStorageDirectory(), "favorites.json");
        // The file stores the article as JSON, so its id appears as an "id":"42" pair.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("\"id\":\"42\""));

        // A second launch in the same test must read the favorites back from the file.
        MainActivity again = launch();
        ((TabLayout) again.findViewById(R.id.tab_layout)).getTabAt(2).select();
        ListView saved = list(again, FragmentFavorite.class, R.id.list_datas);
        // The saved list fills asynchronously after launch, so this check waits.
        waitFor(() -> rows(saved) == 1);
        row(saved, 0).findViewById(R.id.btn_heart).performClick();
        assertEquals(0, rows(saved));
        assertEquals(View.VISIBLE, fragment(again.getSupportFragmentManager(), FragmentFavorite.class).getView().findViewById(R.id.tv_no_result).getVisibility());
        assertFalse(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("\"id\":\"42\""));
    }

    @Test
    public void itemMenuTogglesTheFavoriteAndShares() throws Exception {
        MainActivity main = launch();
        ListView explore = explore(main);
        // The first menu entry switches between add and remove, so the two passes add article 45
        // as a favorite and then remove it.
        for (String entry : new String[]{getString(R.string.title_add_favorite), getString(R.string.title_remove_favorite)}) {
            row(explore, 0).findViewById(R.id.btn_action).performClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(entry, menu.getListView().getAdapter().getItem(0));
            menu.getListView().performItemClick(null, 0, 0);
            assertEquals(entry.equals(getString(R.string.title_add_favorite)), main.appSettings.isFavorite("45"));
        }
        row(explore, 0).findViewById(R.id.btn_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Udaas Dil"));
    }

    @Test
    public void playerFavoriteReachesTheHomeLists() throws Exception {
        MainActivity main = launch();
        ListView explore = explore(main);
        row(explore, 1).performClick();
        // Robolectric only records the started intent, so the test builds the player from that
        // intent itself.
        PlayArticleActivity player = Robolectric.buildActivity(PlayArticleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.btn_favorite).performClick();
        ListView favorites = list(main, FragmentFavorite.class, R.id.list_datas);
        // The player's change reaches the home activity's list asynchronously, so the check waits
        // for it.
        waitFor(() -> rows(favorites) == 1);
        assertEquals(getString(R.string.icon_heart), ((TextView) player.findViewById(R.id.btn_favorite)).getText().toString());
        // Explore row 1 must show the filled heart as well.
        assertEquals(getString(R.string.icon_heart), heart(explore, 1));
    }
}
