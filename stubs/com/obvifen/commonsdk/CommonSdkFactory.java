/*
 * Stand-in for the channel SDK's factory: the real channel SDK (sign-in, billing and the rest) is
 * not to be had here. It hands out the one CommonSdk object, answering the latest caller.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CommonSdkFactory {
    private static final CommonSdk sdk = new CommonSdk();

    public static CommonSdk getSdk(Activity activity, ICommonCallback callback) {
        sdk.activity = activity;
        sdk.callback = callback;
        return sdk;
    }

    /** The app's manifest meta-data, read through the last Activity handed in. */
    static Bundle metaData() {
        try {
            return sdk.activity.getPackageManager()
                    .getApplicationInfo(sdk.activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
