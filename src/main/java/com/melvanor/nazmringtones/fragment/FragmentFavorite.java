/*
 * Shows the favorite articles read from the activity's app settings, without any network request.
 * loadData reads the list once, guarded by the base class loaded flag, and setItems builds the
 * adapter and wires the row actions. refreshList then either redraws the existing adapter or, when
 * none was built, clears the flag and loads again.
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

import java.util.ArrayList;

import unnamed.Article;
import unnamed.ArticleListAdapter;
import unnamed.FavoriteList;
import unnamed.TaskStatus;

/**
 * Favorite fragment
 */
public class FragmentFavorite extends DBFragment {
    public static final String TAG = FragmentFavorite.class.getSimpleName();
    private MainActivity activity;
    private ListView listView;
    private TextView noResultText;
    private ArrayList<Article> items;
    private ArticleListAdapter adapter;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_datas, container, false);
    }

    @Override
    public void initView() {
        activity = (MainActivity) getActivity();
        listView = (ListView) rootView.findViewById(R.id.list_datas);
        noResultText = (TextView) rootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(activity.regularTypeface);
        if (isFirstInView()) {
            loadData();
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        if (!isDataLoaded() && activity != null) {
            // The flag is set before reading, so the loadData call made on each tab selection
            // reads the settings only once.
            setDataLoaded(true);
            FavoriteList favoriteList = activity.appSettings.getFavoriteList();
            if (favoriteList != null) {
                setItems(favoriteList.getArticles());
            }
        }
    }

    /**
     * Init list data
     *
     * @param items Data array
     */
    public void setItems(final ArrayList<Article> items) {
        // The same list object is kept here and given to the adapter, so the empty check in
        // refreshList and the drawn rows refer to one list.
        this.items = items;
        if (this.items != null && this.items.size() > 0) {
            noResultText.setVisibility(View.GONE);
            adapter = new ArticleListAdapter(activity, items, activity.boldTypeface, activity.regularTypeface, activity.imageOptions);
            listView.setAdapter(adapter);
            adapter.setActionListener(new ArticleListAdapter.ArticleActionListener() {
                @Override
                public void onItemClick(Article article) {
                    // The status for this list is built without a load-more flag, since favorites
                    // come from local settings.
                    activity.openPlayer(article, items, new TaskStatus(12));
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
        } else {
            noResultText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshList() {
        super.refreshList();
        if (activity != null) {
            // With an adapter, the rows are redrawn and the empty text is recomputed; for example,
            // a size of 0 after the last favorite is removed shows the text.
            if (this.adapter != null) {
                adapter.notifyDataSetChanged();
                if(noResultText != null) {
                    noResultText.setVisibility(items != null && items.size() > 0 ? View.GONE : View.VISIBLE);
                }
            } else {
                // No adapter means the last list read was null or empty; clearing the flag lets
                // loadData read the settings again so new favorites appear.
                setDataLoaded(false);
                loadData();
            }
        }
    }
}
