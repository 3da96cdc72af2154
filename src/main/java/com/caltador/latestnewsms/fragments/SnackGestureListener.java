/*
 * Turns touches on the snack bar into dismissSnack calls on the ActionFragment given when it was
 * built. A single tap or a fling of any direction and speed dismisses the snack, and each handler
 * returns true to consume the event.
 */
package com.caltador.latestnewsms.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A tap or a fling on the snack bar dismisses the snack.
 */
public class SnackGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final ActionFragment actionFragment;

    public SnackGestureListener(ActionFragment actionFragment) {
        this.actionFragment = actionFragment;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claims the gesture so that the tap or fling that follows is reported.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        actionFragment.dismissSnack();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        actionFragment.dismissSnack();
        return true;
    }
}
