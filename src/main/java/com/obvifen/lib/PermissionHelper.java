/*
 * Static helpers for the runtime-permission flow and for a small string store in the
 * "PermissionDialog" preferences. init keeps the context in a static field and counts down a
 * "count_items" launch counter. Once that counter reaches "0", init stops whenever the "all_items"
 * switch reads NO; otherwise it requests READ_PHONE_STATE. The other helpers show ConfirmDialog
 * before a request and ChoiceDialog after a denial, and they rerun init on return from
 * ChoiceDialog. initGetDeviceInfo reads telephony ids after the permission result and stores them
 * in preferences named after the package.
 */
package com.obvifen.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obvifen.x3dgame.lib.X3DListener;

import java.util.UUID;

public class PermissionHelper {
    /**
     * Set only by init; initGetDeviceInfo uses it for system services, so init must run first.
     */
    private static Context mContext = null;
    private static final String TAG = "Permissions";
    private static int RPSCODE = 111;
    /**
     * The last checkSelfPermission result, shared by init and initGetDeviceInfo; it is -1 until
     * either one runs.
     */
    private static int ret = -1;

    /**
     * Permission的入口
     */
    public static void init(Context context){
        mContext = context;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            Log.e(TAG, "buildsdkver<23");
        }else{
            // Trace: on the first run the value is empty, so "3" is written and the request
            // follows. Later runs write "2", then "1", then "0", and each still requests. From "0"
            // on, the value is never lowered again, and all_items decides. A non-numeric value
            // makes Integer.valueOf throw; this is logged and the request still happens.
            String p = readPreferences(context, "count_items");
            if(p == null || p.equals("")){
                writePreferences(context, "count_items", "3");
            }else if(p.equals("0")){
                // getPreferenceStatus stores YES when all_items is missing, so a fresh install
                // goes on to the request.
                if(!getPreferenceStatus(context, "all_items")) {
                    Log.e(TAG, "The switch status for batch-permission-dialog has been set to OFF");
                    return;
                }
            }else {
                try {
                    writePreferences(context, "count_items", (Integer.valueOf(p) - 1)+"");
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, "Write preference error");
                }
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // ret is kept in a static field. initGetDeviceInfo checks the permission again
                // before it reads the ids.
                ret = mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                Log.e("ret","ret:"+ret);
                if(ret!=PackageManager.PERMISSION_GRANTED) {
                    Log.e("READ_PHONE_STATE", "READ_PHONE_STATE:start request");
                    ((Activity)mContext).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, RPSCODE);
                }
            }
        }
    }

    public static String readPreferences(Context context, String item) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("PermissionDialog", Activity.MODE_PRIVATE);
        // An absent key reads as "".
        String pref = preferences.getString(item, "");
        return pref;
    }

    public static void writePreferences(Context context, String item, String status) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("PermissionDialog",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(item, status);
        // commit writes to disk synchronously, blocking the caller until the write finishes.
        editor.commit();
    }

    public static boolean getPreferenceStatus(Context context, String item) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("PermissionDialog",Activity.MODE_PRIVATE);
        // A missing or empty value counts as YES and is stored as YES. Stored values are trimmed,
        // so " YES " is true, while anything else, "yes" included, is false.
        String pref = preferences.getString(item, "");
        if(pref == null || pref.equals("")){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(item, "YES");
            editor.commit();
            return true;
        }
        else{
            if(pref.trim().equals("YES")){
                return true;
            }else
            {
                return false;
            }
        }
    }

    public static void setPreferenceStatus(Context context, String item, boolean status) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("PermissionDialog",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // true is written as "YES" and false as "NO", the two values getPreferenceStatus tells
        // apart.
        if(status == true){
            editor.putString(item, "YES");
            editor.commit();
        }else{
            editor.putString(item, "NO");
            editor.commit();
        }
    }

    public static void getPermissions(final Context context, final String permId, String title, String content, final int rpsCode) {
        // Below API 23, permissions are granted at install time, so nothing is shown.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){

        }else if(context.checkSelfPermission(permId) != PackageManager.PERMISSION_GRANTED){
            // The notice appears only while the permission is missing, and the system request is
            // made only after the user confirms.
            ConfirmDialog.start(context, new X3DListener() {
                @Override
                public void x3dCallback() {
                    ((Activity)context).requestPermissions(new String[]{permId}, rpsCode);
                }
            }, title, content);
        }
    }

    public static void checkPermissions(Context context, String permId, String title, String content, int rpsCode, String rationale) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){

        }else {
            // The rationale text replaces the content when the system reports that the user has
            // refused this permission before.
            boolean showRationale = ((Activity)context).shouldShowRequestPermissionRationale(permId);
            getPermissions(context, permId, title, showRationale ? rationale : content, rpsCode);
        }
    }

    public static void checkPermissionsMute(Context context, String permId, int rpsCode) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){

        }else if(context.checkSelfPermission(permId) != PackageManager.PERMISSION_GRANTED){
            ((Activity)context).requestPermissions(new String[]{permId}, rpsCode);
        }
    }

    /**
     * Call this on demand to request permission following the system default dialogue's callback.
     */
    public static void permissionDenied(Context context, String permId, String permTitle, boolean isTriggerByMultipleInput) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){

        }else {
            // permId becomes ChoiceDialog's title and preference key, permTitle its content, and
            // isTriggerByMultipleInput decides whether the tick box shows. Agree opens this app's
            // system settings page.
            ChoiceDialog.start(context, new X3DListener() {
                @Override
                public void x3dCallback() {
                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
                    context.startActivity(intent);
                }
            }, permId, permTitle, isTriggerByMultipleInput);
        }
    }

    public static void permissionResumeInit(final Context context){
        if(ChoiceDialog.resumeFromChoiceDialog){
            Log.d(TAG, "Run permission checking on resume from ChoiceDialog");
            // The flag is cleared before init is posted, so a second resume does not run init
            // again.
            ChoiceDialog.resumeFromChoiceDialog = false;
            ((Activity)context).runOnUiThread(new Runnable() {
                public void run() {
                    PermissionHelper.init(context);
                }
            });
        }
    }

    /**
     * 初始化获取手机信息(动态请求权限后)
     *
     * @description 安卓6.0及以上版本，在动态请求权限后，获取设备信息，并存储
     */
    public static void initGetDeviceInfo(Context context) {

        String deviceId = "default";
        String imei = null;
        // The permission is checked again here rather than relying on the value init stored.
        ret = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        Log.e("ret","initGetDeviceInfo:ret="+ret);
        if(ret==PackageManager.PERMISSION_GRANTED) {
            // System services come from the static mContext set by init, while the results are
            // stored through the context passed in.
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (imei == null || imei.equals("")) {
                imei = "default";
            }
            String tmSerial, androidId;
            tmSerial = tm.getSimSerialNumber();
            androidId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // If any of the three values is null, deviceId stays "default".
            if (androidId == null || tm.getDeviceId() == null || tmSerial == null) {

            } else {
                // The high 64 bits are the androidId hash, sign-extended. The low 64 bits hold the
                // device-id hash in the upper 32 bits and the SIM-serial hash in the lower 32. The
                // 0xffffffffL mask keeps a negative serial hash such as -1 to 0xffffffff, so it
                // cannot overwrite the upper half.
                UUID deviceUuid = new UUID(androidId.hashCode(),
                        ((long) tm.getDeviceId().hashCode() << 32)
                                | (tmSerial.hashCode() & 0xffffffffL));
                if (deviceUuid.toString() != null) {
                    if (!deviceUuid.toString().equals("")) {
                        deviceId = deviceUuid.toString();
                    }
                }
            }
        }

        // This file is named after the package and is separate from the "PermissionDialog" store.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("deviceId", deviceId);
        // Without the permission imei is null, and putting null removes the key.
        edit.putString("imei",imei);
        edit.commit();
    }

    public static int getPermissionStatus(Context context, String permId, boolean disableOldPermission) {
        // disableOldPermission does not affect the result; the value is PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(context, permId);
    }

}
