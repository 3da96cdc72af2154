/*
 * Lets fragments report page swipes and scroll direction, item picks and mode changes to their
 * host.
 */
package com.caltador.latestnewsms.fragments;

/**
 * MiscActivity as its paged and selectable fragments see it.
 */
public interface ModeCallbacks {

    void onPageSelected(int position);

    void onPageScrolled(int direction);

    void onItemSelected(int position);

    void onModeChanged(int mode);
}
