/*
 * Lets a listener, instead of the child view, decide when a pull-to-refresh may start.
 */
package com.melvanor.nazmringtones.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout whose listener decides whether a pull may start.
 */
public class DBSwipeToRefresh extends SwipeRefreshLayout {

    public interface DBSwipeListener {
        boolean canRefresh();
    }

    private DBSwipeListener swipeListener;

    public DBSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDBSwipeListener(DBSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean canChildScrollUp() {
        // SwipeRefreshLayout starts a pull only when this returns false, so canRefresh true allows
        // it; with no listener the default check on the child applies.
        return swipeListener != null ? !swipeListener.canRefresh() : super.canChildScrollUp();
    }
}
