/*
 * Prefixes names with lns_ and cuts the result to 23 characters.
 */
package com.caltador.latestnewsms.utils;

/**
 * Builds the log tags of the app's classes: a common prefix and the class name, cut to the 23
 * characters that Android allows a tag.
 */
public class LogTagHelper {
    private static final String LOG_PREFIX = "lns_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String name) {
        String tag = LOG_PREFIX + name;
        // lns_ plus MessageViewFragment is exactly 23 characters and kept whole;
        // SnackGestureListener gives 24 and is cut to lns_SnackGestureListene.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }
}
