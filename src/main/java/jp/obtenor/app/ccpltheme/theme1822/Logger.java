/*
 * Wraps android.util.Log debug and error calls, prefixing each message with the current thread id
 * and process id. Nothing is logged unless the static enabled flag, false by default, is set to
 * true.
 */
package jp.obtenor.app.ccpltheme.theme1822;

public class Logger {

    /**
     * Shared by every caller, so one assignment turns output on or off everywhere.
     */
    public static boolean enabled = false;

    public static void logDebug(String tag, String message) {
        if (enabled) {
            android.util.Log.d(tag, "[TID: " + Thread.currentThread().getId() + "] " + "[PID: "
                    + android.os.Process.myPid() + "] " + message);
        }
    }

    public static void logError(String tag, String message, Exception e) {
        if (enabled) {
            android.util.Log.e(tag, "[TID: " + Thread.currentThread().getId() + "] " + "[PID: "
                    + android.os.Process.myPid() + "] " + message, e);
        }

    }

}
