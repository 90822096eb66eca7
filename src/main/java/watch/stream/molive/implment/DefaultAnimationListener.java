/*
 * Empty start, end and repeat callbacks, so an anonymous subclass need only override, say,
 * onAnimationEnd.
 */
package watch.stream.molive.implment;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing; callers override what they need.
 */
public class DefaultAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
