/*
 * Hosts four pages (explore, categories, favorites, about) in a view pager tied to an icon tab
 * layout. setupTabs adds the tab icons, titles and fragments in the same order, so one index picks
 * a tab, its title and its fragment together. Selecting a tab moves the pager, sets the action bar
 * title and calls that fragment's loadData. The pager's scroll state sets
 * activity.exploreRefreshEnabled, which FragmentExplore reads to allow pull-to-refresh. The
 * starting page depends on connectivity.
 */
package com.melvanor.nazmringtones.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvanor.nazmringtones.MainActivity;
import com.melvanor.nazmringtones.R;
import com.melvanor.nazmringtones.abtractclass.fragment.DBFragment;
import com.melvanor.nazmringtones.abtractclass.fragment.FragmentListPagerAdapter;
import com.melvanor.nazmringtones.view.DBViewPager;

import java.util.ArrayList;

import unnamed.NetworkUtils;

/**
 * Home fragment
 */
public class FragmentHome extends DBFragment {

    public static final String TAG = FragmentHome.class.getSimpleName();
    private MainActivity activity;
    private TabLayout tabLayout;
    private DBViewPager viewPager;
    /**
     * fragments and titles are parallel lists indexed by tab position. onDestroy clears and nulls
     * both, which is why later methods check them for null.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private FragmentExplore exploreFragment;
    private FragmentCategory categoryFragment;
    private FragmentFavorite favoriteFragment;
    private FragmentAboutUs aboutFragment;
    private FragmentListPagerAdapter pagerAdapter;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_layout, container, false);
    }

    @Override
    public void initView() {
        activity = (MainActivity) getActivity();
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setTabTextColors(Color.WHITE, activity.getResources().getColor(R.color.yellow));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (DBViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(true);
        setupTabs();
    }

    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(getString(R.string.icon_home))));
        titles.add(getString(R.string.title_home));
        tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(getString(R.string.icon_category))));
        titles.add(getString(R.string.title_categories));
        tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(getString(R.string.icon_heart))));
        titles.add(getString(R.string.title_favorite));
        tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(getString(R.string.icon_information))));
        titles.add(getString(R.string.title_about_us));
        // The tab texts are icon glyphs from HTML strings, so the tabs need this icon font to draw
        // them.
        activity.setTabTypeface(tabLayout, Typeface.createFromAsset(activity.getAssets(), "fonts/MaterialDesignIcons.ttf"));
        exploreFragment = (FragmentExplore) Fragment.instantiate(activity, FragmentExplore.class.getName(), new Bundle());
        fragments.add(exploreFragment);
        categoryFragment = (FragmentCategory) Fragment.instantiate(activity, FragmentCategory.class.getName(), new Bundle());
        fragments.add(categoryFragment);
        favoriteFragment = (FragmentFavorite) Fragment.instantiate(activity, FragmentFavorite.class.getName(), new Bundle());
        fragments.add(favoriteFragment);
        aboutFragment = (FragmentAboutUs) Fragment.instantiate(activity, FragmentAboutUs.class.getName(), new Bundle());
        fragments.add(aboutFragment);
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every page alive, so each one keeps its loaded list
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(4);

        // The base listener keeps the tab indicator in step with swipes, and the override adds the
        // refresh flag.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // True only when the pager is at rest on page 0. While dragging away from Explore
                // the state is not idle, so the flag is false and a pull there cannot start a
                // refresh.
                activity.exploreRefreshEnabled = state == ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() == 0;
            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager, sets the matching title and asks the page to load. Explore and
                // Favorite return early from loadData once their data is loaded, so returning to
                // them does not reload.
                viewPager.setCurrentItem(tab.getPosition());
                activity.setActionBarTitle(titles.get(tab.getPosition()));
                ((DBFragment) fragments.get(tab.getPosition())).loadData();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // setFirstInView picks which page loads straight from its initView. When offline, the app
        // starts on Favorites at index 2, which reads local settings instead of the network.
        if(NetworkUtils.isOnline(activity)) {
            viewPager.setCurrentItem(0);
            exploreFragment.setFirstInView(true);
        } else {
            favoriteFragment.setFirstInView(true);
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * Reload the current tab
     * @param force True is reloading data
     */
    public void reloadCurrent(boolean force) {
        // A false force does nothing.
        if (force) {
            // Loads the page currently shown; for Explore, this only refetches when its last load
            // did not complete.
            if (fragments != null && fragments.size() > 0) {
                ((DBFragment) fragments.get(viewPager.getCurrentItem())).loadData();
            }
        }
    }

    public void updateTitle() {
        if (viewPager != null && titles != null && titles.size() > 0) {
            activity.setActionBarTitle(titles.get(viewPager.getCurrentItem()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (titles != null) {
            titles.clear();
            titles = null;
        }
    }

    @Override
    public void refreshList() {
        if (fragments != null && fragments.size() > 0) {
            // Fans the refresh out to every page, casting each one, so every page in the list must
            // be a DBFragment.
            for (Fragment fragment : fragments) {
                ((DBFragment) fragment).refreshList();
            }
        }
    }

    /**
     * Refresh the Favorite and Explore tabs
     */
    public void refreshTabs() {
        // Only these two pages are refreshed here.
        if (favoriteFragment != null) {
            favoriteFragment.refreshList();
        }
        if (exploreFragment != null) {
            exploreFragment.refreshList();
        }
    }
}
