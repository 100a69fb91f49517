/*
 * Shows the articles of one category, whose id comes from the "KEY_ID" argument and is looked up
 * in appSettings. initView shows the articles cached on the category or fetches the first page;
 * pull to refresh fetches the first 20 again and replaces the cache. Paging is on only while the
 * last page came back full: DBListView then calls loadMore, which fetches 20 more from the current
 * item count and appends them to the same list. Item taps open the player with a TaskStatus,
 * favorite taps toggle the favorite and redraw the list, and action taps open the item menu.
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

import unnamed.Article;
import unnamed.ArticleListAdapter;
import unnamed.ApiRequests;
import unnamed.Category;
import unnamed.FavoriteList;
import unnamed.NetworkUtils;
import unnamed.OnFavoriteChangedListener;
import unnamed.StringUtils;
import unnamed.TaskStatus;
import unnamed.ThreadPoolManager;

public class FragmentDetailCategory extends DBFragment implements SwipeRefreshLayout.OnRefreshListener, DBListView.DBListViewListener {

    public static final String TAG = FragmentDetailCategory.class.getSimpleName();

    private MainActivity activity;
    private DBListView listView;
    private TextView emptyView;
    /**
     * Set by readArguments from "KEY_ID"; initView looks the category up with it, so it must be
     * set before initView runs.
     */
    private String categoryId;

    private DBSwipeToRefresh refreshLayout;

    private View footerView;
    private CircularProgressBar progressBar;
    private ArticleListAdapter adapter;
    private Category category;
    /**
     * Counts full pages seen; it only goes up, so the limit of 30 extra pages holds for the
     * fragment's whole life, refreshes included.
     */
    private int pageCount;
    private ArrayList<Article> items;
    /**
     * Set in onDestroy; a loadMore result that arrives afterwards is not appended.
     */
    private boolean destroyed;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_data_with_refresh, container, false);
    }

    @Override
    public void initView() {
        activity = (MainActivity) getActivity();
        refreshLayout = (DBSwipeToRefresh) rootView.findViewById(R.id.swipe_to_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // The pull distance needed before onRefresh fires.
        refreshLayout.setDistanceToTriggerSync(60);
        refreshLayout.setOnDBSwipeListener(new DBSwipeToRefresh.DBSwipeListener() {
            @Override
            public boolean canRefresh() {
                // canScrollVertically(-1) is false only at the top of the list, so a pull starts a
                // refresh only from the top.
                return !listView.canScrollVertically(-1);
            }
        });
        listView = (DBListView) rootView.findViewById(R.id.list_artikel);
        emptyView = (TextView) rootView.findViewById(R.id.tv_no_result);
        emptyView.setTypeface(activity.regularTypeface);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        footerView = rootView.findViewById(R.id.loading_footer);
        // When the id matches no category, nothing is shown and refreshPage does nothing either.
        category = activity.appSettings.getCategory(categoryId);
        if (category != null) {
            ArrayList<Article> items = category.getArticles();
            if (items != null) {
                showItems(items);
            } else {
                // A category without cached articles loads its first page with the central
                // progress bar on.
                refreshPage(true);
            }
        }
    }

    /**
     * loadingEnable is true for the first load, which shows the central progress bar, and false
     * for a swipe, which relies on the swipe indicator.
     */
    private void refreshPage(final boolean loadingEnable) {
        if (category != null) {
            if (!NetworkUtils.isOnline(activity)) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.info_lose_internet);
                setProgressVisible(false, false);
                refreshLayout.setRefreshing(false);
            } else {
                emptyView.setText(R.string.title_no_data);
                // A swipe during the first load only stops the swipe indicator, so two first-page
                // requests never run at once.
                if (progressBar.getVisibility() == View.VISIBLE && !loadingEnable) {
                    refreshLayout.setRefreshing(false);
                } else {
                    setProgressVisible(true, loadingEnable);
                    emptyView.setVisibility(View.GONE);
                    ThreadPoolManager.getInstance().getNetworkExecutor().execute(new Runnable() {
                        public FavoriteList response;

                        @Override
                        public void run() {
                            // Offset 0 and count 20: a refresh always asks for the first page
                            // again.
                            response = ApiRequests.fetchArticlesByCategory(activity, 0, 20, categoryId);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setProgressVisible(false, false);
                                    refreshLayout.setRefreshing(false);
                                    if (response == null) {
                                        activity.showToast(R.string.info_server_error);
                                    } else {
                                        if (response.isSuccess()) {
                                            // Replacing the category's articles means the next
                                            // initView for this category shows them without
                                            // fetching.
                                            category.setArticles(response.getArticles());
                                            showItems(response.getArticles());
                                        } else {
                                            String message = response.getMessage();
                                            if (!StringUtils.isEmpty(message)) {
                                                activity.showToast(message);
                                            } else {
                                                activity.showToast(R.string.info_server_error);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }

    }

    private void showItems(final ArrayList<Article> items) {
        // The adapter is detached before the old list is cleared, so the list never draws from a
        // list being emptied.
        listView.setAdapter(null);
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
        if (items != null && items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            this.items = items;
            adapter = new ArticleListAdapter(activity, items, activity.boldTypeface, activity.regularTypeface, activity.imageOptions);
            listView.setAdapter(adapter);
            adapter.setActionListener(new ArticleListAdapter.ArticleActionListener() {
                @Override
                public void onItemClick(Article article) {
                    // canLoadMore tells openPlayer whether the list can still fetch more pages.
                    TaskStatus taskStatus = new TaskStatus(3, category.getId());
                    taskStatus.setCanLoadMore(listView.isAllowAddPage());
                    activity.openPlayer(article, items, taskStatus);
                }

                @Override
                public void onFavoriteClick(Article article) {
                    activity.toggleFavorite(article, new OnFavoriteChangedListener() {
                        @Override
                        public void onComplete() {
                            refreshList();
                        }
                    });
                }

                @Override
                public void onActionClick(Article article) {
                    activity.showItemMenu(article, null);
                }
            });
            // a full page of 20 items allows loading more, up to 30 extra pages
            int itemCount = items != null ? items.size() : 0;
            // For example, a first page of 20 items with pageCount 0 sets pageCount to 1 and turns
            // paging on; a page of 19 turns it off.
            if (itemCount >= 20 && pageCount < 30) {
                pageCount++;
                listView.setAllowAddPage(true);
                listView.setOnDBListViewListener(this);
            } else {
                listView.setOnDBListViewListener(null);
                listView.setAllowAddPage(false);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setProgressVisible(boolean visible, boolean loading) {
        // The bar shows only when both flags are true, so setProgressVisible(true, false) during a
        // swipe keeps it hidden.
        progressBar.setVisibility(loading && visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {
        refreshPage(false);
    }

    @Override
    public void loadMore() {
        // Offline, the footer is hidden and no request is made.
        if (!NetworkUtils.isOnline(activity)) {
            activity.showToast(R.string.info_lose_internet);
            hideFooter();
        } else {
            ThreadPoolManager.getInstance().getNetworkExecutor().execute(new Runnable() {
                public FavoriteList response;

                @Override
                public void run() {
                    // The offset is the number of items already shown; with 40 loaded, the request
                    // asks for 20 items starting at 40.
                    response = ApiRequests.fetchArticlesByCategory(activity, items.size(), 20, categoryId);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideFooter();
                            // Reset for every outcome, so the list view can ask for a page again
                            // later.
                            listView.setStartAddingPage(false);
                            if (response == null) {
                                activity.showToast(R.string.info_server_error);
                            } else if (response.isSuccess()) {
                                ArrayList<Article> articles = response.getArticles();
                                int totalItem = articles != null ? articles.size() : 0;
                                // An empty page, or a fragment already destroyed, turns paging off
                                // instead of appending.
                                if (totalItem > 0 && !destroyed) {
                                    for (Article article : articles) {
                                        items.add(article);
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    // For example, a page of 12 items turns paging off, and a full
                                    // page with pageCount already 30 does the same.
                                    if (totalItem >= 20 && pageCount < 30) {
                                        pageCount++;
                                        listView.setAllowAddPage(true);
                                    } else {
                                        listView.setAllowAddPage(false);
                                    }
                                } else {
                                    listView.setAllowAddPage(false);
                                }
                            } else {
                                String message = response.getMessage();
                                if (!StringUtils.isEmpty(message)) {
                                    activity.showToast(message);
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
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the loadMore callback skip appending to a fragment that is gone.
        destroyed = true;
    }

    @Override
    public void refreshList() {
        super.refreshList();
        // The adapter is null until items have been shown, so a favorite change before that only
        // runs the base refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle arguments = getArguments();
        // Without arguments, categoryId stays null and initView finds no category.
        if (arguments != null) {
            categoryId = arguments.getString("KEY_ID");
        }
    }
}
