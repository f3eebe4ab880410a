/*
 * Each test builds a fresh GameActivity and calls its PlatformSdk the way the game's Activity and
 * scripts do, then inspects Robolectric's log. Calls to the channel are read from the "CommonSdk"
 * tag and calls to the game's scripts from "UnityPlayer" lines of the form "GameMain.func(arg)".
 * channelCalls, toGame and the md5 helpers rebuild what the code should have sent, and catStatSign
 * repeats QdHttpReq.buildSign's rule, so CatStatTest reuses it.
 */
package com.obvifen.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.obvifen.example.GameActivity;
import com.obvifen.x3dgame.lib.PlatformInterfaceDelegation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The game's jobs, called on PlatformSdk the way the game's Activity and scripts call them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest {
    private PlatformSdk sdk;

    @Before
    public void startGame() {
        // A new game per test, so its init calls are always the first channel calls logged.
        sdk = Robolectric.buildActivity(GameActivity.class).setup().get().sdk;
    }

    /** What the channel SDK stand-in was called with, one "doCallFunc func map" a call. */
    static List<String> channelCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonSdk")) calls.add(item.msg);
        return calls;
    }

    static String lastChannelCall() {
        List<String> calls = channelCalls();
        return calls.get(calls.size() - 1);
    }

    /** The argument of the last call that the game's scripts received for funcName, or null. */
    static String toGame(String funcName) {
        // Keeps the last match and strips the "GameMain.func(" prefix and the closing ")", e.g.
        // "GameMain.loginResult({..})" gives "{..}"; null means the function was never called.
        String arg = null;
        String prefix = "GameMain." + funcName + "(";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith(prefix)) arg = item.msg.substring(prefix.length(), item.msg.length() - 1);
        }
        return arg;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads it with leading
        // zeros to 32 hex characters, the same text QdHttpReq.buildSign produces.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** CatStat's sign rule: MD5 of the "k=v" pairs in key order, joined with "&", the key appended. */
    public static String catStatSign(TreeMap<String, String> fields, String key) throws Exception {
        StringBuilder text = new StringBuilder();
        // Iterates in TreeMap key order with no encoding and no separator before the key; the
        // caller must take "sign" out of fields first, or it would be hashed too.
        for (String name : fields.keySet()) text.append(text.length() > 0 ? "&" : "").append(name + "=" + fields.get(name));
        return md5(text + key);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.equals(text)) return true;
        return false;
    }

    @Test
    public void startInitsTheChannelWithTheManifestIdsAndReachesItsAnswer() {
        // The first channel call is init, 1, carrying appid=10001; 4004 is called with null
        // params.
        assertTrue(channelCalls().get(0).startsWith("doCallFunc 1 "));
        assertTrue(channelCalls().get(0).contains("appid=10001"));
        assertTrue(channelCalls().contains("doCallFunc 4004 null"));
        assertTrue(logged("sdk do init success"));
        // The app id and channel id come from the values init used, "10001" and "demo".
        assertEquals("10001", sdk._QdgetPlatformAppId());
        assertEquals("demo", sdk._QdgetChannelId());
    }

    @Test
    public void signInHandsTheSortedValuesAndTheirSignToTheGame() throws Exception {
        // Sign-in as "alice"; the scripts receive state 1 and the username in loginResult.
        sdk._Qdlogin("alice", "pw", "", null);

        JSONObject login = new JSONObject(toGame("loginResult"));
        assertEquals(1, login.getInt("state"));
        assertEquals("alice", login.getString("username"));
        // Sorted keys: anti_addiction, username.
        assertEquals(md5(login.getString("anti_addiction") + "alice"), login.getString("sign"));
        assertEquals(login.getString("anti_addiction"), sdk._QdGetAntiAddiction());
    }

    @Test
    public void openLoginTellsTheGameTheCustomerServiceStateFirst() throws Exception {
        // Sends "1" to customer_is_open and then a guest sign-in to loginResult.
        sdk._QdopenLogin();

        assertEquals("1", toGame("customer_is_open"));
        assertEquals("guest", new JSONObject(toGame("loginResult")).getString("username"));
    }

    @Test
    public void signOutReachesTheGameAndLetsEnterServerBeSentAgain() {
        sdk._Qdlogin("alice", "pw", "", null);
        // The second identical call sends nothing new; after sign-out the same info is sent again,
        // so 2101 appears twice.
        sdk._QdsetUserInfo(1, 2, 3, "u1", "alice", "", "hero", 5, "");
        sdk._QdsetUserInfo(1, 2, 3, "u1", "alice", "", "hero", 5, "");
        sdk._Qdlogout("alice");

        assertEquals("", toGame("logoutCallback"));
        sdk._QdsetUserInfo(1, 2, 3, "u1", "alice", "", "hero", 5, "");
        assertEquals(2, channelCalls().stream().filter(c -> c.startsWith("doCallFunc 2101 ")).count());
        // The server name passed is "", yet the channel gets "2服", built from sid 2.
        assertTrue(lastChannelCall().contains("serverName=2服"));
    }

    @Test
    public void levelChangeSendsCreateRoleForLevelOneAndLevelChangeOtherwise() {
        sdk._QdsetUserInfo(1, 2, 3, "u1", "alice", "S2", "hero", 1, "");
        String role = "{\"server_name\":\"S2\",\"role_name\":\"hero\",\"platform_id\":\"u1\",\"server_id\":\"2\","
                + "\"role_create_time\":\"1700000000\",\"role_id\":\"3\",\"plat_user_name\":\"alice\",\"role_level\":\"%s\"}";

        // Level "1" is sent as create role, 2001; level "2" as a level change, 2002, with
        // roleLevel=2.
        sdk._QdSendStatistic("Level_Change_Action", String.format(role, "1"));
        assertTrue(lastChannelCall().startsWith("doCallFunc 2001 "));

        sdk._QdSendStatistic("Level_Change_Action", String.format(role, "2"));
        assertTrue(lastChannelCall().startsWith("doCallFunc 2002 "));
        assertTrue(lastChannelCall().contains("roleLevel=2"));

        int calls = channelCalls().size();
        // A type missing from PlatformSdkAction.sHashMap makes no channel call.
        sdk._QdSendStatistic("no_such_type", String.format(role, "3"));
        assertEquals(calls, channelCalls().size());
    }

    @Test
    public void channelEventsReachTheGamesScripts() throws Exception {
        Bundle anti = new Bundle();
        anti.putString("datatocp", "{\"age\":\"20\"}");
        anti.putString("user_type", "adult");
        // Event 5001 merges the JSON in "datatocp" with "user_type" and sends the result to
        // Anti_Turn_Mess.
        sdk.callback.commonCallFunc(5001, 0, "", anti);
        JSONObject toScripts = new JSONObject(toGame("Anti_Turn_Mess"));
        assertEquals("20", toScripts.getString("age"));
        assertEquals("adult", toScripts.getString("user_type"));

        Bundle pay = new Bundle();
        pay.putString("type", "2");
        pay.putString("pay_msg", "limit");
        // Event 4000 with type "2" hands pay_msg on to PayLimit_ToReal.
        sdk.callback.commonCallFunc(4000, 0, "", pay);
        assertEquals("limit", toGame("PayLimit_ToReal"));

        // Event 3223 sets the OPPO flag from its status, 1 for true and 0 for false.
        sdk.callback.commonCallFunc(3223, 1, "", null);
        assertTrue(sdk._QdIsOPPOChannel());
        sdk.callback.commonCallFunc(3223, 0, "", null);
        assertFalse(sdk._QdIsOPPOChannel());
    }

    @Test
    public void exitWithExitFlagSetAsksTheGamesScripts() {
        // exit_flag is static, so it is restored in finally to keep it from leaking into other
        // tests.
        PlatformInterfaceDelegation.exit_flag = true;
        try {
            // The channel gets 11 with null params, and the scripts get exit_game with "".
            sdk._Qdexit();
            assertTrue(channelCalls().contains("doCallFunc 11 null"));
            assertEquals("", toGame("exit_game"));
        } finally {
            PlatformInterfaceDelegation.exit_flag = false;
        }
    }

    @Test
    public void payHandsTheOrderToTheChannelWhichAnswersUnpaid() {
        // chargeId 60, amount 600, price 6 and "元宝" reach the channel as 7 with price=6,
        // description=600元宝 and extra=order-42.
        sdk._QdopenPay(60, 600, 6, 1, 2, 3, "u1", "alice", "S2", "元宝", 10f, "hero", "order-42", "", "", "");

        String pay = lastChannelCall();
        assertTrue(pay.startsWith("doCallFunc 7 "));
        assertTrue(pay.contains("extra=order-42"));
        assertTrue(pay.contains("price=6"));
        assertTrue(pay.contains("description=600元宝"));
        // The channel answers with event 131 and pay_status "unpaid", which shows up in the log.
        assertTrue(logged("commonCallFunc, type:131, status:0params:Bundle[{pay_status=unpaid}]"));
    }

    @Test
    public void accountUrlReachesTheGameWithASignTheOtherFieldsReproduce() throws Exception {
        // The bind URL is passed to turn_account_bindurl with the role fields and a sign added as
        // a query.
        sdk._QdSendStatistic("get_account_bindurl", "{\"url\":\"https://account.test/bind\",\"userid\":\"u1\","
                + "\"roleid\":\"3\",\"rolename\":\"英雄 one\",\"serverid\":\"2\",\"servername\":\"S2\"}");

        Uri url = Uri.parse(toGame("turn_account_bindurl"));
        assertEquals("/bind", url.getPath());
        assertEquals("英雄 one", url.getQueryParameter("roleName"));
        TreeMap<String, String> fields = new TreeMap<>();
        // Uri decodes each query value, so roleName comes back as "英雄 one"; the sign is then
        // recomputed with the configured app key.
        for (String name : url.getQueryParameterNames()) fields.put(name, url.getQueryParameter(name));
        String sign = fields.remove("sign");
        assertEquals(catStatSign(fields, "YOUR_CATSTAT_APP_KEY"), sign);
        assertEquals("YOUR_CATSTAT_APP_ID", fields.get("gameId"));
    }
}
