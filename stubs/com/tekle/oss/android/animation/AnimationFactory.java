// Small replacement for the flip animation library's com.tekle.oss.android.animation.AnimationFactory.
package com.tekle.oss.android.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewFlipper;

/** Card-flip transitions for a ViewFlipper. */
public class AnimationFactory {

    private static final long HALF_FLIP_MS = 250;

    public enum FlipDirection {
        LEFT_RIGHT
    }

    /**
     * Flips to the next child: the shown one narrows to its vertical axis, then the next widens
     * from it (a left-right flip).
     */
    public static void flipTransition(ViewFlipper flipper, FlipDirection direction) {
        flipper.setOutAnimation(halfFlip(1f, 0f, 0));
        flipper.setInAnimation(halfFlip(0f, 1f, HALF_FLIP_MS));
        flipper.showNext();
    }

    private static Animation halfFlip(float fromX, float toX, long startOffset) {
        Animation animation = new ScaleAnimation(fromX, toX, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(HALF_FLIP_MS);
        animation.setStartOffset(startOffset);
        return animation;
    }
}
