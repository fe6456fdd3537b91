/*
 * Forwards messages to Android's Log at debug, info or error level, each level taking either a
 * caller tag or the shared default TAG. Every method checks the static enabled flag first and
 * drops the message when it is false.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import android.util.Log;

public class Logger {


    private static String TAG = "PeriodMenstrualTracker";
    /**
     * Private and never reassigned here, so logging stays on.
     */
    private static boolean enabled = true;

    public static void debug(String tag, String msg) {

        if(!enabled)
            return;

        Log.d(tag, msg);
    }

    public static void debug(String msg) {

        if(!enabled)
            return;

        Log.d(TAG, msg);
    }


    public static void info(String tag, String msg) {

        if(!enabled)
            return;

        Log.i(tag, msg);
    }

    public static void info(String msg) {

        if(!enabled)
            return;

        Log.i(TAG, msg);
    }


    public static void error(String tag, String msg) {

        if(!enabled)
            return;

        Log.e(tag, msg);
    }

    public static void error(String msg) {

        if(!enabled)
            return;

        Log.e(TAG, msg);
    }

}
