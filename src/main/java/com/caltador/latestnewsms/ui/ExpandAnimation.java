/*
 * Each frame of an expand or collapse sets the target view's height and caps the text's max height
 * to match.
 */
package com.caltador.latestnewsms.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates an ExpandableTextView's height between two values, letting its text grow with it
 * and fading the text back in from the view's fade alpha.
 */
class ExpandAnimation extends Animation {

    private final ExpandableTextView expandableView;
    private final View targetView;
    private final int startHeight;
    private final int endHeight;

    ExpandAnimation(ExpandableTextView expandableView, View targetView, int startHeight, int endHeight) {
        this.expandableView = expandableView;
        this.targetView = targetView;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        // The duration is read from the view once, when the animation is made.
        setDuration(expandableView.animationDuration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear between the two heights: from 100 to 300, time 0.5 gives 200.
        int newHeight = (int) ((endHeight - startHeight) * interpolatedTime + startHeight);
        // contentOffset is taken off the frame height: height 200 with offset 40 gives the text a
        // max height of 160.
        expandableView.contentText.setMaxHeight(newHeight - expandableView.contentOffset);
        // Alpha rises from fadeAlpha to 1: with fadeAlpha 0.4, time 0.5 gives 0.7. A fadeAlpha of
        // exactly 1 skips the call.
        if (Float.compare(expandableView.fadeAlpha, 1.0f) != 0) {
            ExpandableTextView.setViewAlpha(expandableView.contentText,
                    expandableView.fadeAlpha + interpolatedTime * (1.0f - expandableView.fadeAlpha));
        }
        // Writing the layout params does not redraw by itself; requestLayout makes the new height
        // take effect.
        targetView.getLayoutParams().height = newHeight;
        targetView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that the bounds change on each frame.
        return true;
    }
}
