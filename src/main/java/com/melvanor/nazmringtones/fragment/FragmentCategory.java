/*
 * Shows the category list, loading it only through loadData, which initView calls when this tab is
 * first in view. loadCategories uses the categories cached in appSettings when present. Offline,
 * it shows a lost-connection message. Otherwise it fetches on the network executor and comes back
 * to the UI thread to handle the result. A successful fetch gives every category the article list
 * from appSettings, caches the list and shows it. Tapping a row hands the category to
 * MainActivity.openCategory.
 */
package com.melvanor.nazmringtones.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvanor.nazmringtones.MainActivity;
import com.melvanor.nazmringtones.R;
import com.melvanor.nazmringtones.abtractclass.fragment.DBFragment;
import com.melvanor.nazmringtones.view.CircularProgressBar;

import java.util.ArrayList;

import unnamed.ApiRequests;
import unnamed.Category;
import unnamed.CategoryAdapter;
import unnamed.CategoryResponse;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import unnamed.ThreadPoolManager;

public class FragmentCategory extends DBFragment {

    public static final String TAG = FragmentCategory.class.getSimpleName();

    private MainActivity activity;
    private ListView listView;
    private CategoryAdapter adapter;

    private TextView emptyView;
    private CircularProgressBar progressBar;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_datas, container, false);
    }

    @Override
    public void initView() {
        activity = (MainActivity) getActivity();
        listView = (ListView) rootView.findViewById(R.id.list_datas);
        emptyView = (TextView) rootView.findViewById(R.id.tv_no_result);
        emptyView.setTypeface(activity.regularTypeface);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        // Unless this tab is first in view, loading waits for an explicit loadData call.
        if (isFirstInView()) {
            loadData();
        }
    }

    private void loadCategories() {
        // Every branch that ends the load turns the bar off again: the cache hit, the offline case
        // and the UI callback.
        setLoading(true);
        ArrayList<Category> categories = activity.appSettings.getCategories();
        // A cached list, even an empty one, skips the network, so categories are fetched at most
        // once per appSettings cache.
        if (categories != null) {
            setLoading(false);
            showCategories(categories);
        } else if (!NetworkUtils.isOnline(activity)) {
            setLoading(false);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.info_lose_internet);
        } else {
            emptyView.setVisibility(View.GONE);
            ThreadPoolManager.getInstance().getNetworkExecutor().execute(new Runnable() {

                // Kept as a field of the runnable so the UI-thread runnable inside can read the
                // response.
                public CategoryResponse result;

                @Override
                public void run() {
                    result = ApiRequests.fetchCategories(activity);
                    // The result is handled on the UI thread because it changes views and shows
                    // toasts.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                            if (result == null) {
                                // Marks the data as not loaded, so the next loadData tries
                                // again.
                                setDataLoaded(false);
                                activity.showToast(R.string.info_server_error);
                            } else if (result.isSuccess()) {
                                ArrayList<Category> catgs = result.getCategories();
                                if (catgs == null) {
                                    catgs = new ArrayList<>();
                                }
                                if (catgs != null && catgs.size() > 0) {
                                    for (Category category : catgs) {
                                        // Each category gets the same article list from
                                        // appSettings, not one of its own.
                                        category.setArticles(activity.appSettings.getArticles());
                                    }
                                }
                                // A null list from the server is stored as an empty list; the next
                                // loadCategories then finds a non-null cache and shows the empty
                                // view instead of fetching.
                                activity.appSettings.setCategories(catgs);
                                showCategories(result.getCategories());
                            } else {
                                String message = result.getMessage();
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

    /**
     * Fetches only while no data is loaded and after initView has set activity.
     */
    @Override
    public void loadData() {
        super.loadData();
        if (!isDataLoaded() && activity != null) {
            loadCategories();
        }
    }

    public void showCategories(ArrayList<Category> categories) {
        // A null or empty list only shows the empty view; any adapter already set stays on the
        // list.
        if (categories != null && categories.size() > 0) {
            emptyView.setVisibility(View.GONE);
            adapter = new CategoryAdapter(activity, categories, activity.regularTypeface);
            listView.setAdapter(adapter);
            adapter.setOnCategoryClickListener(new CategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(Category category) {
                    activity.openCategory(category);
                }
            });
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
