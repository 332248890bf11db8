/*
 * On/off switch built from an inflated layout: a thumb view inside a wrapper whose background is a
 * TransitionDrawable. A click slides the thumb across with a TranslateAnimation and crossfades the
 * background over the same duration; when the animation ends, a layout rule pins the thumb to the
 * new side. turnedOn flips as the animation starts, and animating blocks further clicks until it
 * ends. setTurnedOn uses snapToggle to jump without animation.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.dravenex.sl2_bb.R;

public class ToggleButtonRelativeLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Flips when a toggle starts, so isTurnedOn reports the target state during an animation.
     */
    private boolean turnedOn;
    private boolean animating;
    /**
     * Set before initToggle in every constructor because initToggle inflates with it.
     */
    private LayoutInflater inflater;

    public ToggleButtonRelativeLayout(Context context) {
        super(context);

        inflater = LayoutInflater.from(context);
        initToggle();
    }

    public ToggleButtonRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);
        initToggle();
    }

    public ToggleButtonRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflater = LayoutInflater.from(context);
        initToggle();
    }

    /**
     * Jumps straight to the other side: a zero-duration transition switches the background at
     * once, and fresh WRAP_CONTENT params with a single alignment rule replace the thumb's current
     * params.
     */
    private void snapToggle(final View v){
        View btnWrapper = v.findViewById(R.id.toggle_layout);
        TransitionDrawable transtion = (TransitionDrawable)btnWrapper.getBackground();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The thumb's id comes from com.solmetro.gd.R, so the inflated layout must use that id.
        final View toggleButton = v.findViewById(com.solmetro.gd.R.id.toggle_button);

        if(turnedOn){
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            toggleButton.setLayoutParams(params);

            transtion.reverseTransition(0);

            turnedOn = false;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            toggleButton.setLayoutParams(params);

            transtion.startTransition(0);

            turnedOn = true;
        }
    }

    private void initToggle() {
        turnedOn = false;
        animating = false;

        inflater.inflate(R.layout.toggle_button_layout, this, true);
        // Registers itself, so a click anywhere on the layout flips the switch.
        setOnClickListener(this);
    }

    public boolean isTurnedOn() {
        return turnedOn;
    }

    public void handleClick(View v){
        if(!animating)
            animateToggle(v);
    }

    /**
     * v is cast to RelativeLayout and searched for the wrapper and the thumb; onClick passes this
     * view.
     */
    public void animateToggle(View v){
        animating = true;

        int toggleAnimDuration = getResources().getInteger(R.integer.toggle_anim_duration);
        final RelativeLayout containerLayout = (RelativeLayout) v;
        int containerWidth = containerLayout.getWidth();

        View btnWrapper = v.findViewById(R.id.toggle_layout);
        TransitionDrawable transtion = (TransitionDrawable)btnWrapper.getBackground();

        final View toggleButton = v.findViewById(com.solmetro.gd.R.id.toggle_button);

        float padding = getResources().getDimension(R.dimen.toggle_button_padding);
        // The travel distance is the container width minus the thumb plus padding on both sides,
        // with padding truncated before doubling. Example: width 120, thumb 48 and padding 4.5
        // give 48+8=56 and a 64px move, to the right when turning on and to the left when turning
        // off.
        final int toggleWidth = toggleButton.getWidth() + ((int)padding * 2);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if(turnedOn) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, (containerWidth-toggleWidth) * -1, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
            anim.setDuration(toggleAnimDuration);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The translation only moved the drawing; dropping it and applying the
                    // alignment rule puts the thumb's real position where it ended, after which
                    // clicks are accepted again.
                    toggleButton.clearAnimation();
                    toggleButton.setLayoutParams(params);
                    animating = false;
                }

            });

            toggleButton.startAnimation(anim);
            // The background reverses over the same duration as the thumb's slide.
            transtion.reverseTransition(toggleAnimDuration);

            turnedOn = false;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, ((containerWidth-toggleWidth) * 1), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
            anim.setDuration(toggleAnimDuration);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {
                    toggleButton.clearAnimation();
                    toggleButton.setLayoutParams(params);
                    animating = false;
                }
            });

            toggleButton.startAnimation(anim);
            transtion.startTransition(toggleAnimDuration);

            turnedOn = true;
        }
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * Disabling removes the click listener so clicks stop toggling; setTurnedOn still works.
     */
    public void setToggleEnabled(boolean enabled) {
        if (enabled) {
            setOnClickListener(this);
        } else {
            setOnClickListener(null);
        }
    }

    public void setTurnedOn(boolean turnedOn) {
        // snapToggle flips whatever state it finds, so this equality check is what makes the
        // method set a state instead of toggling it.
        if (turnedOn == this.turnedOn) return;
        snapToggle(this);
    }
}
