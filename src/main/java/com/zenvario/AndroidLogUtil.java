package com.zenvario;

import android.util.Log;

public class AndroidLogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    // The detail, such as an exception's message, follows the message on the same line.
    public static void e(String tag, String msg, String detail) {
        Log.e(tag, msg + ": " + detail);
    }
}
