/*
 * Static helpers that read device and environment values as strings. getDeviceID and getTelImsi
 * cache their first result in static fields for the life of the process, so once a value is cached
 * a later change in permission does not alter it. The other readers query system services on every
 * call. When nothing is available they fall back to "000000", "unknown" or a fixed message.
 * CatStat uses getDeviceID, getMacAddress and getTimeStamp to fill its request parameters.
 */
package com.obvifen.catstat.statlib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommonUtil {
    /**
     * Caches shared by getDeviceID and getTelImsi, set on the first call even when that call ended
     * in the fallback value.
     */
    private static String IMEI;
    private static String IMSI;


    public static  String getDeviceID(Context context) {
        if (IMEI != null) return IMEI;
        String value = "";
        // Without READ_PHONE_STATE, value stays empty and ends up as the "000000" fallback.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat
                .checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            value = tm.getDeviceId();
            if (value == null) {
                // If telephony returns no device id, ANDROID_ID is used instead.
                value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        if ("000000000000000".equals(value)) {
            value = "000000";
        }
        // On a device whose model reports "sdk", any id read above is replaced by the fallback.
        if ("sdk".equalsIgnoreCase(Build.MODEL)) {
            value = "000000";
        }
        if (TextUtils.isEmpty(value)) {
            value = "000000";
        }
        // The fallback is cached as well, so after a call without the permission, later calls keep
        // returning "000000" even once the permission is granted.
        IMEI = value;
        return IMEI;
    }

    public static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static  String getTelImsi(Context context) {
        if (null != IMSI) return IMSI;
        String value = "";
        if (PackageManager.PERMISSION_GRANTED == ContextCompat
                .checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            value = tm.getSubscriberId();
        }
        if (TextUtils.isEmpty(value)) {
            value = "000000";
        }
        // Values longer than 15 characters are cut: a 17-character id keeps characters 0 to 14.
        if (value.length() > 15) {
            value = value.substring(0, 15);
        }
        IMSI = value;
        return IMSI;
    }

    public static String getConnectType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is checked first, so when both networks are connected the result is "WIFI".
        if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
            return "WIFI";
        } else if (gprs != null && gprs.isAvailable() && gprs.isConnected()) {
            return "MOBILE";
        } else {
            return "unknown";
        }
    }

    public static String getCorrentTime() {
        // The pattern gives a 24-hour local time in the default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

    public static String getTimeStamp() {
        // Milliseconds since the epoch as decimal text; CatStat sends it as the timeStamp
        // parameter.
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperatorName();
        // An empty operator name is returned as is; only null gives "unknown".
        if (operator != null) {
            return operator;
        }
        return "unknown";
    }

    /**
     * 获取设备的mac地址
     */
    public static String getMacAddress(Context context) {
        WifiInfo wifiInfo = null;
        WifiManager wifiManager = ((WifiManager) context
                .getSystemService(Context.WIFI_SERVICE));
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        // Returns whatever WifiInfo reports; the fixed message is used only when no connection
        // info could be obtained.
        if (wifiInfo != null) {
            return wifiInfo.getMacAddress();
        } else {
            return "没有获取到mac";
        }
    }
    private static void OpenWifi(WifiManager wifi) {
        try {
            // Wi-Fi is switched on only when it is off, and any exception is printed.
            if (!wifi.isWifiEnabled()) {
                wifi.setWifiEnabled(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void CloseWifi(WifiManager wifi) {
        // Exceptions here are swallowed without any output.
        try {
            if (wifi.isWifiEnabled()) {
                wifi.setWifiEnabled(false);
            }
        } catch (Exception e) {
        }
    }


    public static boolean isBlank(String s) {
        if (s == null) return true;
        int strLen = s.length();
        if (strLen == 0) {
            return true;
        }
        // Returns false at the first non-whitespace character, so null, "" and " \t" give true,
        // while " a" gives false.
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(s.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    public static String getPhoneResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Pixel size of the default display as width*height, for example "1080*2340".
        return width + "*" + height;
    }

    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // The long display name of the default time zone, in the default locale.
        String str = tz.getDisplayName();
        return str;
    }

    public static String getIPAddress(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        boolean open = manager.isWifiEnabled();
        // As a side effect, Wi-Fi is switched on when it is off, before the connection info is
        // read.
        if (!open) {
            manager.setWifiEnabled(true);
        }

        WifiInfo wi = manager.getConnectionInfo();
        return intToIp(wi.getIpAddress());
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }




}
