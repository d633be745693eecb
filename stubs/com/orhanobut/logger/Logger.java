// Stand-in for the Logger library (com.orhanobut.logger.Logger): hands each message on to android.util.Log.
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(Object message) {
        Log.d("Logger", String.valueOf(message));
    }
}
