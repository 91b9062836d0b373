/*
 * A single static call runs a linear three-second ValueAnimator; on each tick it writes the target
 * height times the progress into the view's layout params, then passes the same progress to an
 * optional listener.
 */
package com.peltelix;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

/**
 * Grows a view's height from 0 to a target and reports the progress (0 to 1) on each frame.
 */
public class HeightAnimator {

    /**
     * Milliseconds, so the growth takes three seconds at a constant rate.
     */
    private static final long DURATION = 3000;

    public interface ProgressListener {
        void onUpdate(float progress);
    }

    public static void animateHeight(final View view, final float height, final ProgressListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A view that has no layout params yet keeps its height, but the listener still
                // gets every tick.
                if (params != null) {
                    // The cast truncates: a target of 200 gives 100 at progress 0.5 and 199 at
                    // 0.999.
                    params.height = (int) (height * progress);
                    view.setLayoutParams(params);
                }
                if (listener != null) {
                    listener.onUpdate(progress);
                }
            }
        });
        animator.start();
    }
}
