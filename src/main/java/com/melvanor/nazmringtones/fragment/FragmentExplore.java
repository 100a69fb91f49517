/*
 * Shows the newest articles from the server in a list with pull-to-refresh and page-by-page
 * loading. initView wires the views and calls loadData only for the page marked first in view.
 * loadData calls fetchData only while the base class reports no data loaded. fetchData and
 * loadMore each call ApiRequests.fetchLatestArticles on the network executor and handle the result
 * on the UI thread: fetchData rebuilds the list through setUpList, while loadMore appends to the
 * shared items list and notifies the adapter. pageCount, items and the list view's allow-add-page
 * flag together decide whether another page may be requested.
 */
package com.melvanor.nazmringtones.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvanor.nazmringtones.MainActivity;
import com.melvanor.nazmringtones.R;
import com.melvanor.nazmringtones.abtractclass.fragment.DBFragment;
import com.melvanor.nazmringtones.view.CircularProgressBar;
import com.melvanor.nazmringtones.view.DBListView;
import com.melvanor.nazmringtones.view.DBSwipeToRefresh;

import java.util.ArrayList;

import unnamed.ApiRequests;
import unnamed.AppLog;
import unnamed.Article;
import unnamed.ArticleListAdapter;
import unnamed.FavoriteList;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import unnamed.TaskStatus;
import unnamed.ThreadPoolManager;

/**
 * Explore fragment, show new newest data
 */
public class FragmentExplore extends DBFragment implements DBListView.DBListViewListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = FragmentExplore.class.getSimpleName();
    private MainActivity activity;
    private DBListView listView;
    private TextView noResultText;
    private CircularProgressBar progressBar;
    private View loadingFooter;
    private DBSwipeToRefresh swipeRefresh;
    /**
     * Incremented by setUpList and loadMore each time a full page of 20 arrives; once it reaches
     * 30, no further page is enabled.
     */
    private int pageCount;
    private ArrayList<Article> items;
    private ArticleListAdapter adapter;
    /**
     * Set in onDestroy so that a loadMore result arriving late does not append to the list that
     * onDestroy cleared.
     */
    private boolean destroyed;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_data_with_refresh, container, false);
    }

    @Override
    public void initView() {
        activity = (MainActivity) getActivity();
        swipeRefresh = (DBSwipeToRefresh) rootView.findViewById(R.id.swipe_to_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefresh.setDistanceToTriggerSync(60);
        swipeRefresh.setOnDBSwipeListener(new DBSwipeToRefresh.DBSwipeListener() {
            @Override
            public boolean canRefresh() {
                // A pull is accepted only when the list is already at its top and the activity
                // flag is set; FragmentHome sets that flag only while the pager rests on this
                // page.
                return !listView.canScrollVertically(-1) && activity.exploreRefreshEnabled;
            }
        });
        listView = (DBListView) rootView.findViewById(R.id.list_artikel);
        noResultText = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(activity.regularTypeface);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        loadingFooter = rootView.findViewById(R.id.loading_footer);
        // Only the page FragmentHome marked as first in view loads at once; the other pages load
        // when their tab is selected.
        if (isFirstInView()) {
            loadData();
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // Load the first time
        if (activity != null && !isDataLoaded()) {
            // fetchData sets the loaded flag before the request starts and resets it on offline or
            // null results. A second loadData during a request or after a success therefore does
            // nothing, while one after such a failure retries.
            fetchData(true);
        }
    }

    /**
     * isVisibleProgress is true for the first load, which shows the progress bar, and false for a
     * swipe refresh, whose own spinner is the indicator.
     */
    private void fetchData(final boolean isVisibleProgress) {
        // Check internet connection
        if (!NetworkUtils.isOnline(activity)) {
            noResultText.setVisibility(View.VISIBLE);
            noResultText.setText(R.string.info_lose_internet);
            // With no connection the offline message replaces the list state, and the loaded flag
            // is cleared so the next loadData tries again.
            setProgressVisible(false, false);
            setDataLoaded(false);
            swipeRefresh.setRefreshing(false);
        } else { // Having internet connection
            // Setting the no-data text here means that a later empty result shows this text, not
            // the offline message left from an earlier failure.
            noResultText.setText(R.string.title_no_data);
            // Skip the request while a forced load is already showing its progress bar
            if (progressBar.getVisibility() == View.VISIBLE && !isVisibleProgress) {
                // Force Swipe to Refresh layout to stop refresh animation
                swipeRefresh.setRefreshing(false);
                setDataLoaded(false);
            } else {
                // Marked loaded before the request runs, so a loadData call made while it is in
                // flight does not start a second request.
                setDataLoaded(true);
                // Show progress bar
                setProgressVisible(true, isVisibleProgress);
                noResultText.setVisibility(View.GONE);
                ThreadPoolManager.getInstance().getNetworkExecutor().execute(new Runnable() {
                    // Carries the response from the network thread to the UI-thread runnable; it
                    // is assigned before runOnUiThread is called.
                    public FavoriteList result;

                    @Override
                    public void run() {
                        // Offset 0 and count 20 request the first page; loadMore continues from
                        // items.size().
                        result = ApiRequests.fetchLatestArticles(activity, 0, 20);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setProgressVisible(false, false);
                                // A null result means no usable response, so the loaded flag is
                                // cleared for a retry. A success rebuilds the list. A server
                                // failure shows the server's message, or the generic error text
                                // when that message is empty.
                                if (result == null) {
                                    setDataLoaded(false);
                                    activity.showToast(R.string.info_server_error);
                                } else if (result.isSuccess()) {
                                    setUpList(result.getArticles());
                                } else {
                                    String msg = result.getMessage();
                                    if (!StringUtils.isEmpty(msg)) {
                                        activity.showToast(msg);
                                    } else {
                                        activity.showToast(R.string.info_server_error);
                                    }
                                }
                                // Runs on every outcome, so the swipe spinner always stops once
                                // the request ends.
                                swipeRefresh.setRefreshing(false);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Init list data after load successfully
     *
     * @param articles Data array
     */
    private void setUpList(final ArrayList<Article> articles) {
        // The adapter is detached first because the old items list, which the old adapter reads,
        // is emptied right after.
        listView.setAdapter(null);
        if (items != null) {
            items.clear();
            items = null;
        }
        // For a null or empty result the adapter stays detached, and only the no-result text is
        // shown.
        if(articles != null && articles.size() > 0) {
            noResultText.setVisibility(View.GONE);
            items = articles;
            adapter = new ArticleListAdapter(activity, articles, activity.boldTypeface, activity.regularTypeface, activity.imageOptions);
            listView.setAdapter(adapter);
            adapter.setActionListener(new ArticleListAdapter.ArticleActionListener() {
                @Override
                public void onItemClick(Article article) {
                    // The status passes along whether the list may still load more pages, together
                    // with the full articles list handed to the player.
                    TaskStatus ts = new TaskStatus(1);
                    ts.setCanLoadMore(listView.isAllowAddPage());
                    activity.openPlayer(article, articles, ts);
                }

                @Override
                public void onActionClick(Article article) {
                    activity.showItemMenu(article, null);
                }

                @Override
                public void onFavoriteClick(Article article) {
                    activity.toggleFavorite(article, null);
                }
            });
            int size = 0;
            if (articles != null) {
                size = articles.size();
            }
            AppLog.log(TAG, "===========>setUpInfo size=" + size);
            // Example: a page of 20 with pageCount 0 makes pageCount 1, enables paging and
            // registers this fragment as the load-more listener. A page of 15 removes the
            // listener. Once 30 full pages have been counted, paging also stops.
            if (size >= 20 && pageCount < 30) {
                ++pageCount;
                listView.setAllowAddPage(true);
                listView.setOnDBListViewListener(this);
            } else {
                listView.setOnDBListViewListener(null);
                listView.setAllowAddPage(false);
            }
        } else { // No data
            noResultText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Visible only for (true, true); for example, (true, false) from a swipe refresh hides it.
     */
    public void setProgressVisible(boolean isRequesting, boolean isForceLoading) {
        progressBar.setVisibility(isForceLoading && isRequesting ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {
        // Load data when the current screen is Explore screen
        if (activity.exploreRefreshEnabled) {
            // Passing false keeps the progress bar hidden, because the swipe spinner is already
            // showing.
            fetchData(false);
        } else { // Stop Swipe to Refresh action if another screen is being displayed
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Called through DBListViewListener. The offset is the number of items held, so with 40
     * articles shown the request starts at 40.
     */
    @Override
    public void loadMore() {
        // Check internet connection
        if (!NetworkUtils.isOnline(activity)) {
            activity.showToast(R.string.info_lose_internet);
            hideFooter();
        } else {
            ThreadPoolManager.getInstance().getNetworkExecutor().execute(new Runnable() {
                public FavoriteList result;

                @Override
                public void run() {
                    result = ApiRequests.fetchLatestArticles(activity, items.size(), 20);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AppLog.log(TAG, "============>hideFootTerView");
                            // On every outcome the footer is hidden and the adding-page flag is
                            // cleared, so the list can trigger the next page.
                            hideFooter();
                            // Stop the loading item view
                            listView.setStartAddingPage(false);
                            if (result == null) {
                                activity.showToast(R.string.info_server_error);
                            } else if (result.isSuccess()) {
                                ArrayList<Article> articles = result.getArticles();
                                // Check existing data
                                int size = 0;
                                if (articles != null) {
                                    size = articles.size();
                                }
                                // Appends nothing after onDestroy. New rows go into the same list
                                // the adapter reads, so a notify is enough to show them.
                                if (size > 0 && !destroyed) {
                                    for (Article article : articles) {
                                        items.add(article);
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Enable loading more
                                    if (size >= 20 && pageCount < 30) {
                                        // A full page under the cap keeps paging on and returns
                                        // before the line below turns it off.
                                        ++pageCount;
                                        listView.setAllowAddPage(true);
                                        return;
                                    }
                                }
                                // Reached for a short or empty page, after 30 pages, or once
                                // destroyed; paging stops. On a server failure paging is left as
                                // it was.
                                listView.setAllowAddPage(false);
                            } else {
                                String msg = result.getMessage();
                                if (!StringUtils.isEmpty(msg)) {
                                    activity.showToast(msg);
                                } else {
                                    activity.showToast(R.string.info_server_error);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void hideFooter() {
        // loadingFooter is assigned only in initView, so the null check covers calls made before
        // the view exists.
        if (loadingFooter != null) {
            loadingFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFooter() {
        if (loadingFooter != null) {
            loadingFooter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the fragment destroyed before clearing items, so pending loadMore callbacks skip
        // appending.
        destroyed = true;
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    @Override
    public void refreshList() {
        super.refreshList();
        // Redraws the current rows in place. FragmentHome.refreshTabs calls this, for example so a
        // favorite state changed elsewhere shows here.
        if (this.adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
