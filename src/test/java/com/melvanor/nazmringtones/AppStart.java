package com.melvanor.nazmringtones;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Article;

/**
 * The app's start here: Robolectric is its host. Run with `mvn -q test -Dtest=AppStart`; it starts
 * the stubs/ content server, launches the launcher activity until the home screen opens, and prints
 * what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = AppDriver.launch();
        ListView explore = AppDriver.explore(main);
        System.out.println("Toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
        }
        for (int i = 0; i < explore.getAdapter().getCount(); i++) {
            Article article = (Article) explore.getAdapter().getItem(i);
            System.out.println("Explore row " + (i + 1) + ": " + ((TextView) explore.getAdapter().getView(i, null, explore).findViewById(R.id.tv_title)).getText() + " | " + article.getVolume());
        }
    }
}
