package com.melvanor.nazmringtones;

import static com.melvanor.nazmringtones.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvanor.nazmringtones.fragment.FragmentExplore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;

import unnamed.AppSettings;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLoadsDataAndOpensHomeWithTheTypes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File favorites = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "favorites.json");
        try (FileWriter out = new FileWriter(favorites)) {
            out.write("{\"success\":true,\"articles\":[{\"id\":\"7\",\"title\":\"saved\",\"volume\":\"v\",\"image\":\"nazm.png\",\"audio\":\"tone.wav\"}]}");
        }
        Intent next = runLauncher(new Intent().putExtra("KEY_TYPES", "nazm"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("nazm", next.getStringExtra("KEY_TYPES"));
        assertEquals(1, PrefsHelper.getOpenCount(RuntimeEnvironment.getApplication()));
        assertEquals(3, AppSettings.getInstance().getCategories().size());
        assertEquals("7", AppSettings.getInstance().getFavoriteList().getArticles().get(0).getId());
    }

    @Test
    public void withoutStorageTheDialogOffersSettingsOrQuits() throws Exception {
        startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            Activity splash = controller.get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(button).performClick();
            waitFor(() -> !dialog.isShowing());
            if (button == DialogInterface.BUTTON_POSITIVE) {
                assertEquals(Settings.ACTION_MEMORY_CARD_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
                // Back from the settings with storage mounted, the splash goes on to the home screen.
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
                controller.pause().resume();
                waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
                assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            } else {
                assertTrue(splash.isFinishing());
            }
            ShadowDialog.reset();
        }
    }

    @Test
    public void startedOfflineOpensFavoritesAndReloadsWhenOnline() throws Exception {
        setOnline(false);
        MainActivity main = launch();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.layout_ads).getVisibility());
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        FragmentExplore explore = fragment(main.getSupportFragmentManager(), FragmentExplore.class);
        TextView noResult = (TextView) explore.getView().findViewById(R.id.tv_no_result);
        assertEquals(getString(R.string.info_lose_internet), noResult.getText().toString());
        setOnline(true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ListView list = list(main, FragmentExplore.class, R.id.list_artikel);
        waitFor(() -> rows(list) == 20);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_ads).getVisibility());
    }
}
