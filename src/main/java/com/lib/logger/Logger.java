package com.lib.logger;

import android.util.Log;

public class Logger {

    // toFile marks a message for the app's log file, which this build does not keep.
    public static void v(String tag, String message, boolean toFile) {
        // Goes to logcat only; Robolectric's ShadowLog records it, and the tests search those
        // records.
        Log.v(tag, message);
    }

    public static void i(String tag, String message, boolean toFile) {
        Log.i(tag, message);
    }
}
