/*
 * Stand-in for the channel SDK itself: the real one (sign-in, billing and the rest) is not to be
 * had here. It logs each call with its map and answers what the platform layer needs to run:
 * init, sign-in, sign-out, exit and quit. Pay is always answered unpaid.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public class CommonSdk {
    static final String TAG = "CommonSdk";
    Activity activity;
    ICommonCallback callback;

    public void doCallFunc(int func, Object extra, Map<String, Object> map, Runnable runnable) {
        Log.i(TAG, "doCallFunc " + func + " " + map);
        switch (func) {
            case 1:
                boolean ready = map != null && notEmpty(map.get("appid")) && notEmpty(map.get("appkey"));
                callback.commonCallFunc(ready ? 100 : 101, 0, ready ? "init" : "no app id or key", null);
                break;
            case 2:
            case 18:
                Object username = map == null ? null : map.get("username");
                Bundle user = new Bundle();
                user.putString("username", notEmpty(username) ? username.toString() : "guest");
                user.putString("anti_addiction", "0");
                callback.commonCallFunc(110, 10, "login", user);
                break;
            case 7:
                Bundle order = new Bundle();
                order.putString("pay_status", "unpaid");
                callback.commonCallFunc(131, 0, "unpaid", order);
                break;
            case 10:
                callback.commonCallFunc(120, 0, "logout", null);
                break;
            case 11:
                callback.commonCallFunc(144, 0, "exit", null);
                break;
            case 17:
                if (runnable != null) runnable.run();
                break;
            default:
                break;
        }
    }

    private static boolean notEmpty(Object value) {
        return value != null && value.toString().length() > 0;
    }
}
