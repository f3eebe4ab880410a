/*
 * Stand-in for the channel SDK's callback interface: the real channel SDK is not to be had here.
 */
package com.obvifen.commonsdk;

import android.os.Bundle;

public interface ICommonCallback {
    void commonCallFunc(int flag, int code, String msg, Bundle params);
}
