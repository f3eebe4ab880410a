/*
 * Stand-in for the channel SDK's plug-in manager: the customer-service (webus) plug-in is there
 * when the app's CommonSDK_WebusPlugin meta-data is true.
 */
package com.obvifen.commonsdk;

public class QdPluginsManager {
    private static final QdPluginsManager instance = new QdPluginsManager();

    public static QdPluginsManager getInstance() {
        return instance;
    }

    public boolean hasWebusPlugin() {
        return CommonSdkFactory.metaData().getBoolean("CommonSDK_WebusPlugin");
    }
}
