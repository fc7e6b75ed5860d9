/*
 * Base animation listener whose start and repeat callbacks do nothing, so subclasses implement
 * only onAnimationEnd.
 */
package su.priritia.pivnoidvor.helpers.viewlisteners;

import android.view.animation.Animation;

public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
