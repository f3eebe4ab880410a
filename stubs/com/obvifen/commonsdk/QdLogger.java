/*
 * Stand-in for the channel SDK's logger: logs through android.util.Log.
 */
package com.obvifen.commonsdk;

import android.util.Log;

public class QdLogger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
