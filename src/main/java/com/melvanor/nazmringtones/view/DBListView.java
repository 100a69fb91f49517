package com.melvanor.nazmringtones.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for the next page when its last row comes into view, while
 * paging is allowed and no page is being added.
 */
public class DBListView extends ListView implements AbsListView.OnScrollListener {

    public interface DBListViewListener {
        void loadMore();

        void showFooter();

        void hideFooter();
    }

    private DBListViewListener listener;
    private boolean allowAddPage, startAddingPage, expand;

    public DBListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnDBListViewListener(DBListViewListener listener) {
        this.listener = listener;
    }

    public boolean isAllowAddPage() {
        return allowAddPage;
    }

    public void setAllowAddPage(boolean allowAddPage) {
        this.allowAddPage = allowAddPage;
    }

    public boolean isStartAddingPage() {
        return startAddingPage;
    }

    public void setStartAddingPage(boolean startAddingPage) {
        this.startAddingPage = startAddingPage;
    }

    /**
     * When expanded, the list measures all its rows, so it can sit inside a scrolling parent.
     */
    public void setExpand(boolean expand) {
        this.expand = expand;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expand) heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && allowAddPage && !startAddingPage && listener != null) {
            startAddingPage = true;
            listener.showFooter();
            listener.loadMore();
        }
    }
}
