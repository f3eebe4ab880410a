/*
 * Checks two CommonUtil lookups against Robolectric shadows: the connection type name chosen from
 * Wi-Fi and mobile network states, and the device id and IMSI read from a TelephonyManager when
 * only READ_PHONE_STATE is granted.
 */
package com.obvifen.catstat.statlib.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a NetworkInfo of the given type, with subtype 0 and available, in the matching
     * connected or disconnected state.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void connectTypeNamesWifiAndMobile() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi down and mobile up gives "MOBILE"; once Wi-Fi is also connected the answer is
        // "WIFI", so Wi-Fi wins while both are up.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals("MOBILE", CommonUtil.getConnectType(app));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        assertEquals("WIFI", CommonUtil.getConnectType(app));
    }

    @Test
    public void phoneIdsAreReadWithReadPhoneStateAlone() throws Exception {
        for (String cached : new String[]{"IMEI", "IMSI"}) {
            // Clears the static IMEI and IMSI fields by reflection so values left by another test
            // cannot decide this one.
            Field field = CommonUtil.class.getDeclaredField(cached);
            field.setAccessible(true);
            field.set(null, null);
        }
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setSubscriberId("4600012345678901");
        // Only this one permission is granted, which is what the test name requires of both
        // lookups.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        assertEquals("860000000000001", CommonUtil.getDeviceID(app));
        // The 16-digit subscriber id "4600012345678901" comes back as its first 15 digits,
        // "460001234567890".
        assertEquals("460001234567890", CommonUtil.getTelImsi(app));
    }
}
