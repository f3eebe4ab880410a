/*
 * Reports sign-in and sign-out results to the game's scripts through PlatformInterfaceManager,
 * sending loginResult a JSON object and logoutCallback an empty string.
 */
package com.obvifen.x3dgame.lib;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game's scripts the results of sign-in and sign-out.
 */
public class PlatformHelper {

    /**
     * The game gets the state and every key/value pair of params as one JSON object.
     */
    public static void loginResult(int state, String uid, String token, String msg, String[] params) {
        JSONObject json = new JSONObject();
        try {
            json.put("state", state);
            // params is read as key, value, key, value; an odd last element has no partner and is
            // skipped, e.g. {"username","alice","x"} adds only username, and a null array throws
            // NullPointerException.
            for (int i = 0; i + 1 < params.length; i += 2) {
                json.put(params[i], params[i + 1]);
            }
        } catch (JSONException e) {
            // A failed put is logged and the JSON still goes out with state and whatever pairs
            // were added before the failure.
            Log.e("PlatformHelper", "loginResult json error", e);
        }
        PlatformInterfaceManager.Instance().CallScriptFunc("loginResult", json.toString());
    }

    public static void logoutCallback() {
        PlatformInterfaceManager.Instance().CallScriptFunc("logoutCallback", "");
    }
}
