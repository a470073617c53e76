/*
 * Passes info and debug messages on to Android's Log under the given tag.
 */
package main.opalyer.Root.OrgLog;

import android.util.Log;

public class OLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
