/*
 * Blocks swipes between pages while paging is off, without stopping programmatic page changes.
 */
package com.melvanor.nazmringtones.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; its pages still change through setCurrentItem.
 */
public class DBViewPager extends ViewPager {

    /**
     * Starts enabled, so the pager swipes like a plain ViewPager until told otherwise.
     */
    private boolean pagingEnabled = true;

    public DBViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so when disabled the pager never handles the touch and returns
        // false, leaving it to the children.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
