/*
 * Drag-to-act control for an incoming call: the user drags a wiggling icon onto one of three
 * target icons and lifts the finger to answer, reject or reject with a message. After the first
 * layout pass, setupHitAreas records the icon's start position and size, builds a rectangle around
 * each target and only then enables touch handling. onTouch moves the icon under the finger and
 * tracks in SwipeState which target it overlaps. On release it either reports that action to the
 * SwipeListener or animates the icon back home. The attach and detach callbacks share the wiggle
 * animator, restarting or cancelling it.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravenex.sl2_bb.R;

public class IncomingCallSwipeView extends FrameLayout implements View.OnTouchListener {
    /**
     * Extra reach added to the targets' hit rectangles, in dp; it is converted to marginPx at
     * layout, e.g. 20dp at density 2.0 gives 40px.
     */
    private final int marginDp = 20;
    private int marginPx;

    private ImageView movableAnswerView;
    private ImageView answerView;
    private ImageView rejectView;
    private ImageView rejectWithMessageView;

    /**
     * Layout position of the draggable icon, captured in the layout pass; an unfinished drag
     * animates back here.
     */
    private float movableStartX;
    private float movableStartY;
    /**
     * Size of the draggable icon, used to turn its top-left corner into a full rectangle during a
     * drag.
     */
    private float movableWidth;
    private float movableHeight;
    /**
     * Difference between the icon's position and the raw screen touch point at ACTION_DOWN; adding
     * it to later raw points keeps the same spot of the icon under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Unhighlighted padding of a target, read from the answer view's bottom padding and applied to
     * all four sides of whichever target loses the highlight.
     */
    private int highlightPadding;

    private ObjectAnimator rotationAnimator;

    private HitArea answerArea;
    private HitArea rejectArea;
    private HitArea rejectWithMessageArea;

    private SwipeState swipeState;
    private SwipeListener swipeListener;

    private enum SwipeAction {
        ANSWER , REJECT , REJECT_WITH_MESSAGE
    }

    /**
     * Records whether the dragged icon overlaps a target and which one; while active the draggable
     * icon is hidden, so only the highlighted target shows.
     */
    private class SwipeState {
        boolean active;
        SwipeAction action;

        void reset() {
            active = false;
            movableAnswerView.setVisibility(View.VISIBLE);
        }

        void activate(SwipeAction action) {
            active = true;
            this.action = action;
            movableAnswerView.setVisibility(View.INVISIBLE);
        }
    }

    public interface SwipeListener {
        void onAnswer();
        void onReject();
        void onRejectWithMessage();
    }

    /**
     * Rectangle built from a target's getX/getY and size, widened by the margin on two sides.
     */
    private class HitArea {
        float left, top, right, bottom;

        /**
         * Edges are inclusive, so touching counts: an area spanning x 100..200 overlaps an icon
         * spanning 200..260 because 200 <= 200.
         */
        boolean intersects(float left, float top, float right, float bottom) {
            return left <= this.right
                    && right >= this.left
                    && top <= this.bottom
                    && bottom >= this.top;
        }
    }

    public IncomingCallSwipeView(Context context) {
        super(context);

        initViews();
    }

    public IncomingCallSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public IncomingCallSwipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Measuring waits for layout because sizes are 0 before it. The listener stays registered, and
     * redoes all the work, on each pass until the view has a nonzero width and height. Touch
     * handling is attached only at the end, so no drag can start before the start position and hit
     * areas exist.
     */
    private void setupHitAreas() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getWidth() > 0 && getHeight() > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                marginPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, getResources().getDisplayMetrics()));
                movableStartX = movableAnswerView.getX();
                movableStartY = movableAnswerView.getY();
                movableWidth = movableAnswerView.getWidth();
                movableHeight = movableAnswerView.getHeight();
                highlightPadding = answerView.getPaddingBottom();

                // Answer and reject targets get the margin above and below; the
                // reject-with-message target below gets it left and right instead.
                answerArea.left = answerView.getX();
                answerArea.top = answerView.getY() - marginPx;
                answerArea.right = answerView.getX() + answerView.getWidth();
                answerArea.bottom = answerView.getY() + answerView.getHeight() + marginPx;

                rejectArea.left = rejectView.getX();
                rejectArea.top = rejectView.getY() - marginPx;
                rejectArea.right = rejectView.getX() + rejectView.getWidth();
                rejectArea.bottom = rejectView.getY() + rejectView.getHeight() + marginPx;

                rejectWithMessageArea.left = rejectWithMessageView.getX() - marginPx;
                rejectWithMessageArea.top = rejectWithMessageView.getY();
                rejectWithMessageArea.right = rejectWithMessageView.getX() + rejectWithMessageView.getWidth() + marginPx;
                rejectWithMessageArea.bottom = rejectWithMessageView.getY() + rejectWithMessageView.getHeight();

                // Wiggles the icon through 0, 4, 0, -4 and 0 degrees in each 200ms cycle. It
                // repeats until a completed swipe ends it, and stops while the view is detached.
                if (rotationAnimator != null) {
                    // A repeated layout pass builds a new animator, so the previous one is
                    // cancelled first and two never run on the same icon.
                    rotationAnimator.cancel();
                }
                rotationAnimator = ObjectAnimator.ofFloat(
                        movableAnswerView,
                        "rotation", 0, 4, 0, -4, 0);
                rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotationAnimator.setDuration(200);
                rotationAnimator.start();

                // Registered on the draggable icon rather than on this layout, so v in onTouch is
                // that icon.
                movableAnswerView.setOnTouchListener(IncomingCallSwipeView.this);
            }
        });
    }

    /**
     * Inflates the layout into this view so the four icons can be found by id, then creates the
     * hit areas and state that the layout listener fills and onTouch reads.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.incoming_call_swipe_view, this);

        movableAnswerView = findViewById(R.id.movable_answer_view);
        answerView = findViewById(R.id.answer_view);
        rejectView = findViewById(R.id.reject_view);
        rejectWithMessageView = findViewById(R.id.reject_with_message_view);

        answerArea = new HitArea();
        rejectArea = new HitArea();
        rejectWithMessageArea = new HitArea();

        swipeState = new SwipeState();

        setupHitAreas();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Example: an icon at x 50 touched at raw x 300 gives an offset of -250; moving
                // the finger to raw x 420 puts the icon at 170.
                touchOffsetX = v.getX() - event.getRawX();
                touchOffsetY = v.getY() - event.getRawY();

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Zero duration moves the icon at once, following the finger.
                v.animate()
                        .x(event.getRawX() + touchOffsetX)
                        .y(event.getRawY() + touchOffsetY)
                        .setDuration(0).start();

                // Rectangle the icon takes after this move, derived from the same raw point and
                // offset.
                float movableLeft = event.getRawX() + touchOffsetX;
                float movableTop = event.getRawY() + touchOffsetY;
                float movableRight = event.getRawX() + touchOffsetX + movableWidth;
                float movableBottom =  event.getRawY() + touchOffsetY + movableHeight;

                if (swipeState.active) { // if active, trigger deactivation logic instead
                    // While a target is highlighted only that target is checked; once the icon
                    // leaves it the padding returns and the state resets, and another target the
                    // icon now overlaps is picked up on the next move event.
                    switch (swipeState.action) {
                        case ANSWER: {
                            if (!answerArea.intersects(movableLeft, movableTop, movableRight, movableBottom)) {
                                answerView.setPadding(highlightPadding, highlightPadding, highlightPadding, highlightPadding);
                                swipeState.reset();
                            }

                            break;
                        }

                        case REJECT: {
                            if (!rejectArea.intersects(movableLeft, movableTop, movableRight, movableBottom)) {
                                rejectView.setPadding(highlightPadding, highlightPadding, highlightPadding, highlightPadding);
                                swipeState.reset();
                            }

                            break;
                        }

                        case REJECT_WITH_MESSAGE: {
                            if (!rejectWithMessageArea.intersects(movableLeft, movableTop, movableRight, movableBottom)) {
                                rejectWithMessageView.setPadding(highlightPadding, highlightPadding, highlightPadding, highlightPadding);
                                swipeState.reset();
                            }

                            break;
                        }

                        default: break;
                    }
                } else {
                    // The order sets priority when the icon overlaps several targets: answer, then
                    // reject, then reject with message. Zero padding is the highlight.
                    if (answerArea.intersects(movableLeft, movableTop, movableRight, movableBottom)) {
                        answerView.setPadding(0, 0, 0, 0);
                        swipeState.activate(SwipeAction.ANSWER);
                    } else if (rejectArea.intersects(movableLeft, movableTop, movableRight, movableBottom)) {
                        rejectView.setPadding(0, 0, 0, 0);
                        swipeState.activate(SwipeAction.REJECT);
                    } else if(rejectWithMessageArea.intersects(movableLeft, movableTop, movableRight, movableBottom)) {
                        rejectWithMessageView.setPadding(0, 0, 0, 0);
                        swipeState.activate(SwipeAction.REJECT_WITH_MESSAGE);
                    }
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                // Lifting over a highlighted target completes the swipe: the listener, if set,
                // gets the matching call and the wiggle ends. The state stays active and the icon
                // stays hidden, so onAttachedToWindow does not restart the wiggle.
                if (swipeState.active) {
                    if (swipeListener != null){
                        switch(swipeState.action){
                            case ANSWER:
                                swipeListener.onAnswer();
                                break;
                            case REJECT:
                                swipeListener.onReject();
                                break;
                            case REJECT_WITH_MESSAGE:
                                swipeListener.onRejectWithMessage();
                                break;
                            default:
                                break;
                        }
                    }

                    rotationAnimator.end();
                } else {
                    // Not over a target, so the icon slides back to its start position over 100ms.
                    movableAnswerView.setVisibility(View.VISIBLE);
                    v.animate()
                            .x(movableStartX)
                            .y(movableStartY)
                            .setDuration(100).start();
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture drops any highlight, resets the state and slides the icon
                // home without calling the listener; any action other than answer or reject maps
                // to the reject-with-message view.
                if (swipeState.active) {
                    ImageView target = swipeState.action == SwipeAction.ANSWER ? answerView
                            : swipeState.action == SwipeAction.REJECT ? rejectView : rejectWithMessageView;
                    target.setPadding(highlightPadding, highlightPadding, highlightPadding, highlightPadding);
                    swipeState.reset();
                }
                v.animate()
                        .x(movableStartX)
                        .y(movableStartY)
                        .setDuration(100).start();

                break;
            }

            // Other actions, such as extra pointers, return false and are left unconsumed.
            default: return false;
        }

        return true;
    }

    /**
     * Replaces any previous listener; with none set, a completed swipe still ends the wiggle but
     * reports nothing.
     */
    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void clearSwipeListener() {
        swipeListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the wiggle on reattach unless a swipe is active, which includes one already
        // completed.
        if (rotationAnimator != null && !swipeState.active) {
            rotationAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // rotationAnimator is null until the first layout pass has run, hence the check.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
