/*
 * Declares every call the game makes on its platform SDK: sign-in and sign-out, payment, user
 * info, statistics, notifications, dialogs and exit. The Activity lifecycle hooks and
 * onActivityResult have empty default bodies, so an implementation overrides only those it needs,
 * while every other method must be written. GameActivity forwards each of its lifecycle callbacks
 * to the matching hook, always after calling super.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * What the game calls on its platform SDK.
 */
public abstract class IQdSDKAbstract {

    public abstract void _Qdinit(Activity activity);

    public abstract void _Qdexit();

    public abstract boolean _QdisSdkQuit();

    public abstract void _QdshowDialog(String title, String message);

    public abstract void _QdplayAnimation();

    public abstract String _QdgetError(String str);

    /**
     * Does nothing unless overridden; GameActivity calls it from onStart.
     */
    public void _QdonStart() {
    }

    public void _QdonStop() {
    }

    public void _QdonRestart() {
    }

    public void _QdonNewIntent(Intent intent) {
    }

    public void _QdonResume() {
    }

    public void _QdonPause() {
    }

    public abstract void _Qdlogout(String username);

    public abstract void _Qdlogin(String username, String passwd, String strparam, Object objparam);

    public abstract int _QdgetLoginState(String username);

    public abstract void _QddoSdkQuit(Runnable quitRunnable);

    public abstract void _QdopenLogin();

    /**
     * Unlike the other lifecycle hooks this one is abstract, so every implementation must supply
     * it; GameActivity calls it from onDestroy.
     */
    public abstract void _QdonDestory();

    public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract String _QdgetChannelId();

    public abstract String _QdgetPlatformAppId();

    public abstract String _QdGetAntiAddiction();

    public abstract String _QdCheckNotification();

    public abstract void _QdOpenNotification();

    public abstract void _QdQQVPlus();

    public abstract void _QdSendStatistic(String top, String msg);

    public abstract void _QdopenUserPanel();

    /**
     * In PlatformSdkTest, amount 600, price 6 and moneyName "元宝" reach the channel as price=6 and
     * description=600元宝, with extra passed on as the order.
     */
    public abstract void _QdopenPay(int chargeId, int amount, int price, int pid, int sid, int rid,
            String platformUserId, String platformUserName, String serverName,
            String moneyName, float exchange, String roleName, String extra,
            String ext1, String ext2, String ext3);

    /**
     * PlatformSdkTest shows that repeating identical user info sends the channel's 2101 call only
     * once until a sign-out.
     */
    public abstract void _QdsetUserInfo(int pid, int sid, int rid, String platformUserId, String platformUserName,
            String serverName, String roleName, int roleLevel, String extra);

    public abstract boolean _QdIsOPPOChannel();

    public abstract void _QdOPPOLaunchGameCenter();
}
