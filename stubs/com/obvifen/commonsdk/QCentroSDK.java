/*
 * Stand-in for the channel SDK's QCentroSDK: it only logs.
 */
package com.obvifen.commonsdk;

import android.util.Log;

public class QCentroSDK {
    private static final QCentroSDK instance = new QCentroSDK();

    public static QCentroSDK getInstance() {
        return instance;
    }

    public void setHistoricalTreasure(String msg) {
        Log.i(CommonSdk.TAG, "setHistoricalTreasure " + msg);
    }
}
