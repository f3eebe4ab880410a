/*
 * Stands in for the game's Activity. onCreate starts PermissionHelper and then builds the
 * PlatformSdk, and each lifecycle callback calls super before handing on to the sdk. onResume also
 * gives PermissionHelper a chance to rerun after the settings screen. The READ_PHONE_STATE result
 * either stores the device ids or shows the denial dialog.
 */
package com.obvifen.example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvifen.lib.PermissionHelper;
import com.obvifen.platform.PlatformSdk;

/**
 * Plays the game's Activity: it starts the permission helper and the platform SDK and hands its
 * lifecycle on to them, as the Unity game does.
 */
public class GameActivity extends Activity {
    /**
     * Public so tests can reach the SDK through ActivityController.get().
     */
    public PlatformSdk sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PermissionHelperTest shows this requests READ_PHONE_STATE with code 111 and counts down
        // the stored "count_items" on each run.
        PermissionHelper.init(this);
        sdk = new PlatformSdk(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk._QdonStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk._QdonStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk._QdonRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk._QdonNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk._QdonResume();
        // Runs after the sdk's resume; PermissionHelperTest shows it reruns init once after the
        // user agreed in ChoiceDialog and went to settings.
        PermissionHelper.permissionResumeInit(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk._QdonPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk._QdonDestory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk._QdonActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper.init asks for READ_PHONE_STATE; an empty result is a cancelled request.
        if (grantResults.length == 0 || !Manifest.permission.READ_PHONE_STATE.equals(permissions[0])) {
            // Any request code gets this far; only the first permission is checked, so results for
            // other permissions such as CAMERA return here without action.
            return;
        }
        // Granted stores the device ids; denied opens ChoiceDialog with this message, and
        // PermissionHelperTest shows its sign box stores "NO" when ticked and "YES" otherwise.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.initGetDeviceInfo(this);
        } else {
            PermissionHelper.permissionDenied(this, Manifest.permission.READ_PHONE_STATE,
                    "游戏需要读取手机状态来识别设备，请在设置中开启该权限。", true);
        }
    }
}
