/*
 * Turns RecyclerView vertical scroll deltas into hide and show callbacks with a 40 px hysteresis.
 * Without reversed, negative dy builds toward onHide while visible and positive dy builds toward
 * onShow while hidden; reversed swaps the two. Once the accumulated offset passes THRESHOLD, the
 * callback fires, visible flips and offset resets.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener
{
    private static final int THRESHOLD = 40;

    private boolean reversed;

    private int offset = 0;
    private boolean visible = true;

    private void trackScroll( int dy )
    {
        // The threshold is checked before dy is added, so the callback fires on the event after
        // the crossing: while visible, dy of -25 and -25 gives an offset of -50, and the next
        // event calls onHide.
        if ( offset > THRESHOLD && !visible )
        {
            onShow();
            visible = true;
            offset = 0;
        }
        if ( offset < -THRESHOLD && visible )
        {
            onHide();
            visible = false;
            offset = 0;
        }
        // Deltas in the opposite direction are ignored, not subtracted.
        if ( (!visible && dy > 0) || (visible && dy < 0) )
        {
            offset += dy;
        }
    }

    private void trackReversedScroll( int dy )
    {
        if ( offset > THRESHOLD && visible )
        {
            onHide();
            visible = false;
            offset = 0;
        }
        if ( offset < -THRESHOLD && !visible )
        {
            onShow();
            visible = true;
            offset = 0;
        }
        if ( (visible && dy > 0) || (!visible && dy < 0) )
        {
            offset += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();

    public boolean isReversed()
    {
        return reversed;
    }

    public void setReversed( boolean reverse )
    {
        reversed = reverse;
    }

    @Override
    public void onScrolled( RecyclerView recyclerView, int dx, int dy )
    {
        super.onScrolled( recyclerView, dx, dy );

        if ( reversed )
        {
            trackReversedScroll( dy );
        }
        else
        {
            trackScroll( dy );
        }
    }
}
