/*
 * Searches articles on the server by keyword and lists the results with page-by-page loading. The
 * keyboard's search action calls search, which checks the input and the connection, resets paging,
 * saves the keyword and requests the first 20 results on the network executor; the UI-thread
 * callback passes them to setUpList. loadMore reuses the saved keyword with items.size() as the
 * offset and appends to the same items list. pageCount and the list's allow-add-page flag cap the
 * paging, and the destroyed flag keeps late results away from the cleared list.
 */
package com.melvanor.nazmringtones.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melvanor.nazmringtones.MainActivity;
import com.melvanor.nazmringtones.R;
import com.melvanor.nazmringtones.abtractclass.fragment.DBFragment;
import com.melvanor.nazmringtones.view.CircularProgressBar;
import com.melvanor.nazmringtones.view.DBListView;

import java.util.ArrayList;

import unnamed.ApiRequests;
import unnamed.Article;
import unnamed.ArticleListAdapter;
import unnamed.FavoriteList;
import unnamed.NetworkUtils;
import unnamed.OnFavoriteChangedListener;
import unnamed.StringUtils;
import unnamed.TaskStatus;
import unnamed.ThreadPoolManager;

/**
 * Search fragment
 */
public class FragmentSearch extends DBFragment implements DBListView.DBListViewListener {
    public static final String TAG = FragmentSearch.class.getSimpleName();
    private MainActivity activity;
    private DBListView listView;
    private TextView noResultText;
    private EditText searchInput;
    private ArrayList<Article> items;
    private CircularProgressBar progressBar;
    private ArticleListAdapter adapter;
    private View loadingFooter;
    /**
     * The keyword of the results on screen, used by loadMore and by the player status. It may
     * differ from whatever is currently typed in the box.
     */
    private String keyword;
    /**
     * Reset to 0 by each new search and incremented per full page, so the cap of 30 counts the
     * pages of one keyword.
     */
    private int pageCount;
    private boolean destroyed;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_datas, container, false);
    }

    @Override
    public void initView() {
        activity = (MainActivity) getActivity();
        listView = (DBListView) rootView.findViewById(R.id.list_datas);
        listView.setExpand(false);
        // The listener is registered once here; whether more pages load is then controlled only
        // through setAllowAddPage.
        listView.setOnDBListViewListener(this);
        loadingFooter = rootView.findViewById(R.id.loading_footer);
        noResultText = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(activity.regularTypeface);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        searchInput = (EditText) rootView.findViewById(R.id.ed_search);
        searchInput.setTypeface(activity.regularTypeface);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search when the keyboard's search action is pressed
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Returning true consumes the search action; other editor actions fall through
                    // to default handling.
                    search(searchInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is cleared on a tap and on gaining focus, so each search starts from an
                // empty field. That includes the focus requested at the end of initView.
                searchInput.setText("");
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchInput.setText("");
                }
            }
        });
        // Nothing has been requested yet, so the bar starts hidden.
        setProgressVisible(false, false);
        // Set focus for search input field
        searchInput.setFocusable(true);
        // Focus is requested before the implicit keyboard request, so the keyboard opens for the
        // search box.
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Init list data
     *
     * @param items Data array
     */
    private void setUpList(final ArrayList<Article> items) {
        // The adapter is detached before the old list is emptied, because the old adapter still
        // reads that list.
        listView.setAdapter(null);
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
        if (items != null && items.size() > 0) {
            this.items = items;
            listView.setVisibility(View.VISIBLE);
            noResultText.setVisibility(View.GONE);
            adapter = new ArticleListAdapter(activity, items, activity.boldTypeface, activity.regularTypeface, activity.imageOptions);
            listView.setAdapter(adapter);
            adapter.setActionListener(new ArticleListAdapter.ArticleActionListener() {
                @Override
                public void onItemClick(Article article) {
                    // The status carries the saved keyword along with whether paging is still
                    // allowed.
                    TaskStatus ts = new TaskStatus(2, keyword);
                    ts.setCanLoadMore(listView.isAllowAddPage());
                    activity.openPlayer(article, items, ts);
                }

                @Override
                public void onActionClick(Article article) {
                    activity.showItemMenu(article, new OnFavoriteChangedListener() {

                        @Override
                        public void onFavoriteChanged() {
                            // After a favorite change made through the item menu, the rows are
                            // redrawn so they show the new state.
                            refreshList();
                        }
                    });
                }

                @Override
                public void onFavoriteClick(Article article) {
                    activity.toggleFavorite(article, null);
                }
            });
            // Example: after resetPage, a first page of 20 makes pageCount 1 and enables paging,
            // while a first page of 12 leaves paging off.
            if (items.size() >= 20 && pageCount < 30) {
                ++pageCount;
                listView.setAllowAddPage(true);
            } else {
                listView.setAllowAddPage(false);
            }
        } else {
            // With no results the list is hidden, paging is off and the no-result text is shown.
            listView.setAllowAddPage(false);
            listView.setVisibility(View.GONE);
            noResultText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before items is cleared, so a loadMore callback that arrives afterwards skips the
        // append.
        destroyed = true;
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Reset number of content pages from server
     */
    public void resetPage() {
        // Called by each new search, so paging for the new keyword starts from zero and stays off
        // until setUpList sees a full page.
        pageCount = 0;
        if (listView != null) {
            listView.setAllowAddPage(false);
        }
    }

    /**
     * Search the keyword from server
     * @param keyword String keyword
     */
    private void search(final String keyword) {
        // The keyboard is hidden before checking the input, so it closes even when the search is
        // rejected.
        NetworkUtils.hideKeyboard(activity, searchInput);
        if (StringUtils.isEmpty(keyword)) {
            activity.showToast(R.string.info_empty);
        } else if (!NetworkUtils.isOnline(activity)) {
            activity.showToast(R.string.info_lose_internet);
        } else if (!listView.isStartAddingPage()) {
            resetPage();
            this.keyword = keyword;
            // The first search shows the inline progress bar; later searches show a dialog over
            // the existing results.
            if (adapter == null) {
                setProgressVisible(true, true);
            } else {
                activity.showProgressDialog();
            }
            noResultText.setVisibility(View.GONE);
            ThreadPoolManager.getInstance().getNetworkExecutor().execute(new Runnable() {
                public FavoriteList result;

                @Override
                public void run() {
                    // Offset 0 and count 20 request the first page for the keyword.
                    result = ApiRequests.searchArticles(activity, 0, 20, keyword);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both indicators are dismissed, whichever one was shown.
                            setProgressVisible(false, false);
                            activity.dismissProgressDialog();
                            // On a null or failed result the earlier results stay on screen; only
                            // a toast is shown.
                            if(result == null) {
                                activity.showToast(R.string.info_server_error);
                            } else if (result.isSuccess()) {
                                setUpList(result.getArticles());
                            } else {
                                String msg = result.getMessage();
                                if (StringUtils.isEmpty(msg)) {
                                    activity.showToast(R.string.info_server_error);
                                } else {
                                    activity.showToast(msg);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Visible only when both arguments are true; the null check covers calls made before initView.
     */
    public void setProgressVisible(boolean isRequesting, boolean isForceLoading) {
        if (progressBar != null) {
            progressBar.setVisibility(isForceLoading && isRequesting ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadMore() {
        // Without a connection the footer is hidden and no request is made.
        if (!NetworkUtils.isOnline(activity)) {
            hideFooter();
            activity.showToast(R.string.info_lose_internet);
        } else {
            ThreadPoolManager.getInstance().getNetworkExecutor().execute(new Runnable() {
                private FavoriteList result;
                @Override
                public void run() {
                    // The offset is the number of results shown, so with 20 listed the request
                    // starts at 20.
                    result = ApiRequests.searchArticles(activity, items.size(), 20, keyword);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideFooter();
                            // Clearing the adding-page flag lets the list trigger the next page
                            // and lets search run again.
                            listView.setStartAddingPage(false);
                            if (result == null) {
                                activity.showToast(R.string.info_server_error);
                            } else if (result.isSuccess()) {
                                ArrayList<Article> articles = result.getArticles();
                                int size = 0;
                                if (articles != null) {
                                    size = articles.size();
                                }
                                // Results are appended only while the fragment is alive, since
                                // onDestroy empties items.
                                if (size > 0 && !destroyed) {
                                    for (Article article : articles) {
                                        items.add(article);
                                    }
                                }
                                // The adapter is notified and the paging flags are updated even
                                // when nothing was appended.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                // Example: a page of 20 with pageCount 3 makes it 4 and keeps
                                // paging on, while a page of 7 turns paging off.
                                if (size >= 20 && pageCount < 30) {
                                    ++pageCount;
                                    listView.setAllowAddPage(true);
                                } else {
                                    listView.setAllowAddPage(false);
                                }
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
        // The footer is assigned in initView, so the null check covers earlier calls.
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
}
