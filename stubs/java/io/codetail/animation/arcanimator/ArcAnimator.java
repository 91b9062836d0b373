// Stand-in for the unserved library io.codetail.animation (arcanimator): moves a view's centre to
// a point along a circular arc that turns through the given angle, by animating its translation
// with a nineoldandroids ValueAnimator.
package io.codetail.animation.arcanimator;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class ArcAnimator {

    private final View target;
    private final ValueAnimator animator;

    private final float startTranslationX;
    private final float startTranslationY;
    /** Centre of the arc, relative to the view's starting centre. */
    private final float centreX;
    private final float centreY;
    private final float radius;
    private final double startAngle;
    private final double sweep;

    private ArcAnimator(View target, float endX, float endY, float degree, Side side) {
        this.target = target;
        this.startTranslationX = target.getTranslationX();
        this.startTranslationY = target.getTranslationY();

        // Start and end of the path, relative to the view's starting centre.
        float startCentreX = target.getLeft() + target.getWidth() / 2f + startTranslationX;
        float startCentreY = target.getTop() + target.getHeight() / 2f + startTranslationY;
        float dx = endX - startCentreX;
        float dy = endY - startCentreY;
        double chord = Math.hypot(dx, dy);
        double theta = Math.toRadians(Math.max(1f, Math.min(359f, Math.abs(degree))));

        if (chord == 0) {
            centreX = 0;
            centreY = 0;
            radius = 0;
            startAngle = 0;
            sweep = 0;
        } else {
            radius = (float) (chord / (2 * Math.sin(theta / 2)));
            double toCentre = radius * Math.cos(theta / 2);
            // Unit normal to the chord on the left of the way (screen y grows downwards).
            double nx = dy / chord;
            double ny = -dx / chord;
            // The arc bows out to one side, so its centre lies on the other.
            double sign = side == Side.LEFT ? -1 : 1;
            centreX = (float) (dx / 2 + sign * nx * toCentre);
            centreY = (float) (dy / 2 + sign * ny * toCentre);
            startAngle = Math.atan2(-centreY, -centreX);
            double endAngle = Math.atan2(dy - centreY, dx - centreX);
            // Turn the short way for angles below 180 degrees and the long way above.
            double turn = endAngle - startAngle;
            while (turn > Math.PI) turn -= 2 * Math.PI;
            while (turn < -Math.PI) turn += 2 * Math.PI;
            if (theta > Math.PI) {
                turn = turn > 0 ? turn - 2 * Math.PI : turn + 2 * Math.PI;
            }
            sweep = turn;
        }

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                move(animation.getAnimatedFraction());
            }
        });
    }

    public static ArcAnimator createArcAnimator(View view, float destinationX, float destinationY,
                                                float degree, Side side) {
        return new ArcAnimator(view, destinationX, destinationY, degree, side);
    }

    private void move(float fraction) {
        double angle = startAngle + sweep * fraction;
        float x = (float) (centreX + radius * Math.cos(angle));
        float y = (float) (centreY + radius * Math.sin(angle));
        target.setTranslationX(startTranslationX + x);
        target.setTranslationY(startTranslationY + y);
    }

    /** Sets the duration in milliseconds. */
    public ArcAnimator b(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** Adds a listener told of the start and end of the move. */
    public void a(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    /** Starts the move. */
    public void a() {
        animator.start();
    }
}
