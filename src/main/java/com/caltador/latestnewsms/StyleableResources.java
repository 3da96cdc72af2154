package com.caltador.latestnewsms;

/**
 * Attribute sets that the app's own views read, each in the order its reader indexes it.
 */
public final class StyleableResources {

    /** Max collapsed lines, animation duration, fade alpha. */
    public static final int[] ExpandableTextView = {
            R.attr.maxCollapsedLines, R.attr.animDuration, R.attr.animAlphaStart
    };

    private StyleableResources() { }
}
