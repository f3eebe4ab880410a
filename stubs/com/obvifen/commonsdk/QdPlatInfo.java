/*
 * Stand-in for the channel SDK's platform info: the channel id is the app's
 * CommonSDK_DitchId meta-data.
 */
package com.obvifen.commonsdk;

public class QdPlatInfo {
    private static final QdPlatInfo instance = new QdPlatInfo();

    public static QdPlatInfo getInstance() {
        return instance;
    }

    public String getDitchId() {
        return String.valueOf(CommonSdkFactory.metaData().get("CommonSDK_DitchId"));
    }
}
