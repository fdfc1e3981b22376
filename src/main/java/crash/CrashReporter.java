/*
 * Every reported throwable is written to the Android log at error level, with its stack trace.
 */
package crash;

import android.util.Log;

/**
 * Reports a caught exception. No crash-reporting service is in this app, so it goes to the log.
 */
public class CrashReporter {

    public static void report(Throwable e) {
        Log.e("CrashReporter", "report", e);
    }
}
