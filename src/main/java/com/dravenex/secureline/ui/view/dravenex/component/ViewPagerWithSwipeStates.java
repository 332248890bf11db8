/*
 * ViewPager whose drag paging can be turned off; while swipeEnabled is false both touch hooks
 * return false without reaching ViewPager, so the pager neither intercepts its children's touches
 * nor handles drags. Swiping starts enabled.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerWithSwipeStates extends ViewPager {
    private boolean swipeEnabled;

    public ViewPagerWithSwipeStates(Context context, AttributeSet attrs) {
        super(context, attrs);

        swipeEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
