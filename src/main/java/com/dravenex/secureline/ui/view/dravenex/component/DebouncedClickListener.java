package com.dravenex.secureline.ui.view.dravenex.component;

import android.view.View;

/**
 * An implementation of {@link View.OnClickListener} that prevents rapid-tapping
 * from triggering multiple callbacks.
 */
public abstract class DebouncedClickListener implements View.OnClickListener
{
    /**
     * The default time that must pass between separate invocations of
     * {@link DebouncedClickListener#onDebouncedClick(View)}
     */
    public static final long DEFAULT_INTERVAL = 1000;

    /**
     * The time that must pass between separate invocations of {@link DebouncedClickListener#onDebouncedClick(View)}
     */
    private long interval = DEFAULT_INTERVAL;
    /**
     * Zero lets the first click through.
     */
    private long lastClickTime = 0;

    /**
     * If this is true, then the next invocation of {@link DebouncedClickListener#onClick(View)} will
     * be passed to {@link DebouncedClickListener#onDebouncedClick(View)} regardless of when it is invoked.
     */
    private boolean bypassNext = false;

    public abstract void onDebouncedClick( View v );

    public final void allowNextClick()
    {
        bypassNext = true;
    }

    public final void resetClickTime()
    {
        // After this, the next click passes regardless of interval.
        lastClickTime = 0;
    }

    /**
     * Sets the interval duration between actual calls to {@link DebouncedClickListener#onDebouncedClick(View)}
     * @param millis Greater than or equal to 0L
     */
    public final void setInterval( long millis )
    {
        // Negative values keep the current interval. Zero turns debouncing off.
        if ( millis >= 0 )
        {
            this.interval = millis;
        }
    }

    //overrides----------------------------------------------------------------

    @Override
    public final void onClick( View v )
    {
        long current = System.currentTimeMillis();

        // Only accepted clicks restart the window. With an interval of 1000 ms, clicks at 5000,
        // 5600 and 6100 ms fire at 5000 and 6100, and the one at 5600 is dropped.
        if ( (current - lastClickTime < interval) && !bypassNext ) return;

        // The bypass lasts for one accepted click only.
        bypassNext = false;
        lastClickTime = System.currentTimeMillis();
        onDebouncedClick( v );
    }

    //constructors-------------------------------------------------------------

    public DebouncedClickListener() {}

    /**
     * Constructs a new class with the interval duration between actual calls
     * to {@link DebouncedClickListener#onDebouncedClick(View)} set to the specified millis
     * @param millis Greater than or equal to 0L
     */
    public DebouncedClickListener( long millis )
    {
        if ( millis >= 0 )
        {
            this.interval = millis;
        }
    }
}
