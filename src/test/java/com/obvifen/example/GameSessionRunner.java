/*
 * Runs one scripted session against a freshly set-up GameActivity: sign-in, user info, two
 * statistics, a payment and sign-out, with logs printed to standard output. The wait for the stats
 * server applies only when catstat.postUrl is set, so without it the session never waits on the
 * network.
 */
package com.obvifen.example;

import com.obvifen.platform.PlatformSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays a short session as the game's scripts would, printing what the channel SDK and the game
 * receive. Left out of the default test run; the README gives the command that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSessionRunner {

    @Test
    public void playSession() throws Exception {
        // Sends Robolectric's log to standard output so the channel and script calls can be read
        // while it runs.
        ShadowLog.stream = System.out;
        // setup() drives create, start and resume, so the sdk is already initialised and
        // permissions requested.
        PlatformSdk sdk = Robolectric.buildActivity(GameActivity.class).setup().get().sdk;

        sdk._Qdlogin("alice", "secret", "", null);
        sdk._QdsetUserInfo(1001, 2, 30001, "u1", "alice", "二服", "青云", 1, "");
        // role_level "2" is not 1, so PlatformSdkTest's rule sends this to the channel as 2002
        // rather than 2001.
        sdk._QdSendStatistic("Level_Change_Action", "{\"server_name\":\"二服\",\"role_name\":\"青云\",\"platform_id\":\"u1\","
                + "\"server_id\":\"2\",\"role_create_time\":\"1700000000\",\"role_id\":\"30001\","
                + "\"plat_user_name\":\"alice\",\"role_level\":\"2\"}");
        sdk._QdSendStatistic("game_ext_static", "{\"userid\":\"u1\",\"event\":\"1\",\"roleid\":\"30001\","
                + "\"rolename\":\"青云\",\"serverid\":\"2\",\"servername\":\"二服\"}");
        // Waits up to 50 polls of 100 ms, about 5 seconds, for a "response:" log line.
        if (System.getProperty("catstat.postUrl") != null) {
            // The report goes out on CatStat's own thread: wait for the stats server's answer.
            for (int i = 0; i < 50 && ShadowLog.getLogsForTag("response:").isEmpty(); i++) Thread.sleep(100);
        }
        // 600 of "元宝" at price 6, with "order-1" passed as extra.
        sdk._QdopenPay(60, 600, 6, 1001, 2, 30001, "u1", "alice", "二服", "元宝", 10f, "青云", "order-1", "", "", "");
        sdk._Qdlogout("alice");
    }
}
