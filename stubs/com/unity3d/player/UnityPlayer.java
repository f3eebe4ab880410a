/*
 * Stand-in for Unity's UnityPlayer: the engine is not here, so it only logs what the game's
 * scripts would receive.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        // Only logs here, unlike Unity, which calls the named method on the named GameObject with
        // arg.
        Log.i("UnityPlayer", gameObject + "." + method + "(" + arg + ")");
    }
}
