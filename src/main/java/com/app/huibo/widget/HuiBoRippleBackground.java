/*
 * Adds one full-size circle view as the lowest child and drives it with an endlessly repeating
 * grow-and-fade animation. The animator field doubles as the running flag, so startRippleAnimation
 * and stopRippleAnimation pair up: a second start is ignored, and stop clears the flag for the
 * next start.
 */
package com.app.huibo.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.huibo.R;

/** Layout that pulses a ripple circle behind its children while recording. */
public class HuiBoRippleBackground extends RelativeLayout {

    /**
     * Created in code rather than XML and kept for the life of the layout, so the animation always
     * targets this same view.
     */
    private final View ripple;
    /**
     * Non-null exactly while a pulse runs; start returns early when it is set, so repeated start
     * calls never stack animations.
     */
    private AnimatorSet animator;

    public HuiBoRippleBackground(Context context) {
        this(context, null);
    }

    public HuiBoRippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripple = new View(context);
        ripple.setBackgroundResource(R.drawable.huibo_ripple_circle);
        ripple.setVisibility(INVISIBLE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 puts the circle under every child declared in XML, so the children always draw
        // on top of it.
        addView(ripple, 0, params);
    }

    public void startRippleAnimation() {
        if (animator != null) {
            return;
        }
        ripple.setVisibility(VISIBLE);
        // Each pulse grows the circle from 30% to full size while alpha falls from 1 to 0, so the
        // ring fades out as it expands.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ripple, "scaleX", 0.3f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ripple, "scaleY", 0.3f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f);
        for (ObjectAnimator a : new ObjectAnimator[]{scaleX, scaleY, alpha}) {
            // The repeat is set on each child animator because AnimatorSet has no repeat count of
            // its own.
            a.setRepeatCount(ValueAnimator.INFINITE);
        }
        animator = new AnimatorSet();
        animator.playTogether(scaleX, scaleY, alpha);
        // 1500 ms per pulse, set on the set so it overrides the duration of each child.
        animator.setDuration(1500);
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            // Cleared so that a later start builds a fresh set instead of returning early.
            animator = null;
        }
        // Hidden even if no animation was ever started, so calling stop first is harmless.
        ripple.setVisibility(INVISIBLE);
    }
}
