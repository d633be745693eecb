// Stand-in for the page analytics SDK the app calls under this obfuscated name: page start/end
// per screen. No analytics service here, so nothing is recorded.
package com.b.a;

import android.content.Context;

public final class b_2 {
    private b_2() {
    }

    /** A page starts (by name). */
    public static void a(String page) {
    }

    /** A page ends (by name). */
    public static void b(String page) {
    }

    /** The screen is resumed. */
    public static void b(Context context) {
    }

    /** The screen is paused. */
    public static void a(Context context) {
    }
}
