package com.mp3.searcher.util;

import android.util.Log;

/**
 * This class contains the same methods as android.util.Log,
 * however it will apply the UtilConstants.ENABLE_LOGGING rule to decide
 * whether to log or not. 
 * 
 *  As this class is intended for development only, the stack traces are not
 *  printed when there is a throwable object passed.
 */
public class L implements UtilConstants {
    /**
     * While ENABLE_LOGGING is false, every method here does nothing. Null or empty tags or
     * messages are dropped even when logging is on. Callers still build their message strings
     * either way.
     */
    public static void out(String msg) {
        if (notEmpty(msg) && ENABLE_LOGGING) {
            System.out.println(msg);
        }
    }

    public static void d(String tag, String msg) {
        if (notEmpty(tag, msg) && ENABLE_LOGGING) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (notEmpty(tag, msg) && ENABLE_LOGGING) {
            Log.i(tag, msg);
        }
    }

    /**
     * The throwable is not passed on, so only the message is logged, as the class comment says.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (notEmpty(tag, msg) && ENABLE_LOGGING) {
                Log.e(tag, msg);
        }
    }
    public static void e(String tag, String msg) {
        if (notEmpty(tag, msg) && ENABLE_LOGGING) {
                Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (notEmpty(tag, msg) && ENABLE_LOGGING) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (notEmpty(tag, msg) && ENABLE_LOGGING) {
            Log.w(tag, msg);
        }
    }

    /**
     * Unlike e(), this overload does pass the exception to Log.w.
     */
    public static void w(String tag, String msg, Exception e) {
        if (notEmpty(tag, msg) && ENABLE_LOGGING) {
            Log.w(tag, msg, e);
        }
    }

    public static String getStackTraceString(Throwable tr) {
        return null;
    }

    /**
     * A tag and message are both needed; either one null or empty drops the call.
     */
    private static boolean notEmpty(String tag, String msg) {
        if (tag == null || tag.length() == 0 || msg == null || msg.length() == 0) {
            return false;
        }
        return true;
    }

    private static boolean notEmpty(String msg) {
        if (msg == null || msg.length() == 0) {
            return false;
        }
        return true;
    }

    public static void e(String LOG_TAG, StackTraceElement[] trace) {
        notEmpty(LOG_TAG);
        
    }

}
