package com.dravenex.secureline.ui.view.dravenex.component;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A {@link View.OnTouchListener} that calls {@link #onSwipe()} when a touch travels
 * farther than the minimum distance in the configured direction.
 */
public abstract class SwipeListener implements View.OnTouchListener
{
    private int minDistance = 150;
    private float downPosition;
    private float upPosition;
    private boolean horizontal;
    private SwipeDirection direction;

    /**
     * Distance is measured along the configured direction, with Y growing downward. For
     * LeftToRight, a down at x=100 and an up at x=300 gives 200, which beats the default 150.
     */
    private void checkSwipe()
    {
        float from;
        float to;

        if ( horizontal )
        {
            if ( direction.equals( SwipeDirection.LeftToRight ) )
            {
                from = upPosition;
                to = downPosition;
            }
            else
            {
                from = downPosition;
                to = upPosition;
            }
        }
        else
        {
            if ( direction.equals( SwipeDirection.TopToBottom ) )
            {
                from = upPosition;
                to = downPosition;
            }
            else
            {
                from = downPosition;
                to = upPosition;
            }
        }

        float distance = from - to;
        // The test is strict, so a travel of exactly minDistance does not count as a swipe.
        if ( distance > minDistance ) { this.onSwipe(); }
    }

    public abstract void onSwipe();

    //overrides----------------------------------------------------------------

    @Override
    public boolean onTouch( View v, MotionEvent event )
    {
        // Moves and cancels are ignored. A swipe is judged only from the down point and the up
        // point.
        switch ( event.getAction() )
        {
            case MotionEvent.ACTION_DOWN:

                downPosition = horizontal ? event.getX() : event.getY();

                break;
            case MotionEvent.ACTION_UP:

                upPosition = horizontal ? event.getX() : event.getY();

                checkSwipe();

                break;
        }

        // Returning true consumes every event, so the view's own touch handling, such as clicks,
        // does not run.
        return true;
    }

    //constructors-------------------------------------------------------------

    /**
     * Constructs a new SwipeListener of the specified direction and the default
     * minimum distance to qualify as a swipe.
     * @param direction One of the enumerated directions classed in {@link SwipeDirection}
     */
    public SwipeListener( @NonNull SwipeDirection direction )
    {
        setDirection( direction );
    }

    /**
     * Constructs a new SwipeListener of the specified direction and minimum distance
     * to qualify as a swipe.
     * @param direction One of the enumerated directions classed in {@link SwipeDirection}
     */
    public SwipeListener( @NonNull SwipeDirection direction, int minimumDistance )
    {
        // Zero or negative values keep the default of 150.
        if ( minimumDistance > 0 )
        {
            this.minDistance = minimumDistance;
        }

        setDirection( direction );
    }

    //accessors----------------------------------------------------------------

    public void setDirection( @NonNull SwipeDirection direction )
    {
        this.direction = direction;
        // This decides whether onTouch reads X or Y.
        this.horizontal = (direction.equals( SwipeDirection.LeftToRight ) || this.direction
                .equals( SwipeDirection.RightToLeft ));
    }

    //helpers------------------------------------------------------------------

    public enum SwipeDirection
    {
        LeftToRight, RightToLeft, BottomToTop, TopToBottom
    }
}
