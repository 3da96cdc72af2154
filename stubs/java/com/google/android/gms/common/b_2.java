// Stand-in for Google Play services' availability check, under the names the app calls: answers as a device
// that has Play services.
package com.google.android.gms.common;

import android.content.Context;

public class b_2 {

    public static final int SUCCESS = 0;

    private static final b_2 instance = new b_2();

    public static b_2 a() {
        return instance;
    }

    /** Whether Play services are available: SUCCESS on this stand-in. */
    public int a(Context context) {
        return SUCCESS;
    }

    /** Whether the user could resolve the given error: nothing needs resolving on this stand-in. */
    public boolean a(int errorCode) {
        return false;
    }
}
