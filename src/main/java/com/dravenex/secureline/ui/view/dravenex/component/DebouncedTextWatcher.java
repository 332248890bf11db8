package com.dravenex.secureline.ui.view.dravenex.component;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls onTextDelayed on the main thread with the latest text once edits pause for the delay.
 */
public abstract class DebouncedTextWatcher implements TextWatcher
{
    /**
     * The default delay time period to wait for a text change to occur before dispatching {@link DebouncedTextWatcher#onTextDelayed(String)}
     */
    private static final long DEFAULT_DELAY = 600L;

    private Timer timer;
    private Handler handler;

    /**
     * The delay, in milliseconds, to wait for before invoking {@link DebouncedTextWatcher#onTextDelayed(String)}
     */
    private long delayMillis;

    public abstract void onTextDelayed( String text );


    //overrides----------------------------------------------------------------

    @Override
    public final void beforeTextChanged( CharSequence s, int start, int count, int after ) {}

    @Override
    public final void onTextChanged( CharSequence s, int start, int before, int count )
    {
        // Cancelling drops the pending task, so only the text from the last edit inside the delay
        // is delivered.
        if ( timer != null ) { timer.cancel(); }
    }

    @Override
    public final void afterTextChanged( final Editable s )
    {
        String text = s.toString();
        // Each edit gets its own Timer and background thread, and the next edit cancels it.
        timer = new Timer();
        timer.schedule( new DelayedTextTask( text ), delayMillis );
    }

    //methods------------------------------------------------------------------

    /**
     * Detaches the handler so that pending delayed text is no longer dispatched.
     */
    public final void detach()
    {
        // Tasks that run later see the null handler and post nothing. A runnable already posted to
        // the main thread still runs.
        handler = null;
    }

    //constructors-------------------------------------------------------------

    /**
     * Notifies {@link DebouncedTextWatcher#onTextDelayed(String)} once no further text change
     * occurred for {@link DebouncedTextWatcher#DEFAULT_DELAY} milliseconds.
     */
    public DebouncedTextWatcher()
    {
        delayMillis = DEFAULT_DELAY;
        handler = new Handler( Looper.getMainLooper() );
    }

    /**
     * Notifies {@link DebouncedTextWatcher#onTextDelayed(String)} once no further text change
     * occurred for {@code delayMillis} milliseconds.
     * @param delayMillis The time period, in milliseconds, to wait for a subsequent text change to occur before notifying the listener.
     * Values less than or equal to 0 fall back to {@link DebouncedTextWatcher#DEFAULT_DELAY}.
     */
    public DebouncedTextWatcher( long delayMillis )
    {
        if ( delayMillis > 0 ) { this.delayMillis = delayMillis; }
        else { this.delayMillis = DEFAULT_DELAY; }

        handler = new Handler( Looper.getMainLooper() );
    }

    //helpers------------------------------------------------------------------

    /**
     * A timer task that posts the delayed text to the main thread
     */
    private class DelayedTextTask extends TimerTask
    {
        final String text;

        DelayedTextTask( String text )
        {
            this.text = text;
        }

        @Override
        public void run()
        {
            final DelayedTextTask task = this;

            // This runs on the timer thread. Only the hop through the handler moves delivery to
            // the main thread.
            if ( handler != null )
            {
                handler.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onTextDelayed( task.text );
                    }
                } );
            }
        }
    }
}
