/*
 * Drives PermissionHelper through a real GameActivity and the two dialog Activities it starts,
 * checking stored preferences, requested permissions and started intents. openStarted takes the
 * next intent the game started, asserts its target class and builds that dialog from the same
 * intent so it gets the same extras; text and click find views by name through X3DResUtil. Each
 * test starts with a new game whose onCreate has already run PermissionHelper.init once.
 */
package com.obvifen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.obvifen.example.GameActivity;
import com.obvifen.x3dgame.lib.X3DResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The permission helper and its two dialogs, as the game's Activity uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String CAMERA = Manifest.permission.CAMERA;
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @Before
    public void startGame() {
        // The flag is static and outlives each test, so it is reset before the game starts.
        ChoiceDialog.resumeFromChoiceDialog = false;
        // setup() runs onCreate, so init has already requested READ_PHONE_STATE and set
        // "count_items" before any test body runs.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // Clears intents started during setup so openStarted and getNextStartedActivity see only
        // those the test triggers.
        shadowOf(game).clearNextStartedActivities();
    }

    private String pref(String item) {
        return PermissionHelper.readPreferences(game, item);
    }

    private <T extends android.app.Activity> T openStarted(Class<T> dialog) {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(dialog.getName(), started.getComponent().getClassName());
        // Building from the started intent passes its extras, so the dialog shows the title and
        // content PermissionHelper put in.
        return Robolectric.buildActivity(dialog, started).setup().get();
    }

    private static String text(android.app.Activity dialog, String id) {
        return ((TextView) dialog.findViewById(X3DResUtil.getId(dialog, id))).getText().toString();
    }

    private static void click(android.app.Activity dialog, String id) {
        dialog.findViewById(X3DResUtil.getId(dialog, id)).performClick();
    }

    @Test
    public void initCountsDownOverRunsAndAtZeroAllItemsNoStopsTheRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(PHONE, request.requestedPermissions[0]);
        assertEquals(111, request.requestCode);
        // The run during setup leaves "3"; each further init lowers it, 2, 1, 0, and it then stays
        // at 0.
        assertEquals("3", pref("count_items"));
        for (String count : new String[]{"2", "1", "0", "0"}) {
            PermissionHelper.init(game);
            assertEquals(count, pref("count_items"));
        }
        assertEquals("YES", pref("all_items"));

        // With "all_items" at "NO", a new game's init requests nothing at all.
        PermissionHelper.writePreferences(game, "all_items", "NO");
        GameActivity next = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertNull(shadowOf(next).getLastRequestedPermission());
    }

    @Test
    public void deniedPhoneStateOpensChoiceDialogWhoseAgreeOpensSettingsAndRerunsInitOnce() {
        // A denied result goes through GameActivity's handler, which calls permissionDenied and
        // opens ChoiceDialog.
        game.onRequestPermissionsResult(111, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        ChoiceDialog dialog = openStarted(ChoiceDialog.class);
        // This form shows the sign row and hides the title, with non-empty body text.
        assertEquals(View.VISIBLE, dialog.findViewById(X3DResUtil.getId(dialog, "x3d_sign_layout")).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(X3DResUtil.getId(dialog, "x3d_single_textbox_title")).getVisibility());
        assertTrue(text(dialog, "x3d_single_textbox").length() > 0);

        // Agree with the sign unticked stores "YES" for the permission, sets the static flag,
        // finishes the dialog and opens the app's details screen in system settings.
        click(dialog, "x3d_agree_btn");
        assertEquals("YES", pref(PHONE));
        assertTrue(ChoiceDialog.resumeFromChoiceDialog);
        assertTrue(dialog.isFinishing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

        // The first resume after agreeing reruns init once, moving "count_items" from 3 to 2 and
        // clearing the flag; the second resume leaves it at 2, so init does not run again.
        controller.pause().resume();
        assertEquals("2", pref("count_items"));
        assertFalse(ChoiceDialog.resumeFromChoiceDialog);
        controller.pause().resume();
        assertEquals("2", pref("count_items"));
    }

    @Test
    public void phoneStateGrantedAfterInitsRequestStoresTheRealIds() {
        // Granted before the result arrives so initGetDeviceInfo can read the telephony ids set
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setSimSerialNumber("89860000000000000001");
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        game.onRequestPermissionsResult(111, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The ids live in SharedPreferences named after the package; once ANDROID_ID is set,
        // "deviceId" is no longer "default".
        SharedPreferences ids = game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE);
        assertEquals("860000000000001", ids.getString("imei", null));
        assertNotEquals("default", ids.getString("deviceId", null));
    }

    @Test
    public void tickedSignStoresNo() {
        // Called directly with the last argument true, the form whose sign row is shown.
        PermissionHelper.permissionDenied(game, PHONE, "content", true);
        ChoiceDialog dialog = openStarted(ChoiceDialog.class);
        // Ticking swaps the box background to the drawable x3d_sign_selected; agreeing while it is
        // ticked stores "NO" instead of "YES".
        click(dialog, "x3d_choice_sign");
        assertEquals(X3DResUtil.getDrawableId(dialog, "x3d_sign_selected"),
                shadowOf(dialog.findViewById(X3DResUtil.getId(dialog, "x3d_choice_sign")).getBackground()).getCreatedFromResId());
        click(dialog, "x3d_agree_btn");
        assertEquals("NO", pref(PHONE));
    }

    @Test
    public void getPermissionsShowsConfirmDialogThatRequestsOnConfirm() {
        // Asks for CAMERA with title, content and request code 7; a ConfirmDialog comes up instead
        // of a direct request.
        PermissionHelper.getPermissions(game, CAMERA, "相机", "拍照需要相机权限", 7);
        ConfirmDialog dialog = openStarted(ConfirmDialog.class);
        assertEquals("相机", text(dialog, "x3d_textbox_title"));
        assertEquals("拍照需要相机权限", text(dialog, "x3d_textbox_content"));

        // Confirm finishes the dialog and then requests CAMERA with the code given to
        // getPermissions.
        click(dialog, "x3d_confirm_btn");
        assertTrue(dialog.isFinishing());
        assertEquals(CAMERA, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(7, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void checkPermissionsShowsTheRationaleWhereTheSystemAsksForOne() {
        // Where the system wants a rationale, the dialog's content is the rationale text, not the
        // plain content.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionHelper.checkPermissions(game, CAMERA, "相机", "拍照需要相机权限", 7, "曾被拒绝，请允许");
        assertEquals("曾被拒绝，请允许", text(openStarted(ConfirmDialog.class), "x3d_textbox_content"));
    }

    @Test
    public void checkPermissionsMuteRequestsWithoutADialog() {
        // No dialog starts; CAMERA is requested at once with code 8.
        PermissionHelper.checkPermissionsMute(game, CAMERA, 8);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(CAMERA, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(8, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedPermissionIsReportedAndAsksNothing() {
        // Once granted, none of the three calls starts a dialog or requests anything, so the last
        // request is still READ_PHONE_STATE from setup's init.
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionHelper.getPermissionStatus(game, CAMERA, false));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionHelper.getPermissionStatus(game, CAMERA, false));

        PermissionHelper.getPermissions(game, CAMERA, "t", "c", 7);
        PermissionHelper.checkPermissions(game, CAMERA, "t", "c", 7, "r");
        PermissionHelper.checkPermissionsMute(game, CAMERA, 7);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(PHONE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
    }
}
