package com.lib.logger;

import android.util.Log;

public class Logger {

    // The third argument marks a message the app keeps in its log file; this build keeps no
    // such file, so every message goes only to the Android log.
    public static void v(String tag, String message, boolean toFile) {
        Log.v(tag, message);
    }

    public static void i(String tag, String message, boolean toFile) {
        Log.i(tag, message);
    }
}
