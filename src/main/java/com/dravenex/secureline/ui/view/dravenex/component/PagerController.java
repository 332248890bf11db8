/*
 * Contract for an object that drives a ViewPager: it receives page-change callbacks and sets the
 * current item, the pager, pages and refreshes.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import androidx.viewpager.widget.ViewPager;

public interface PagerController extends ViewPager.OnPageChangeListener
{
    void notifyDataSetChanged();

    void setCurrentItem( int position );

    void setViewPager( ViewPager pager );

    void setOnPageChangeListener( ViewPager.OnPageChangeListener listener );

    void attachPage( ViewPager pager, int position );
}
