/*
 * Maps each statistic type name the game sends to a fixed integer in one static table that is
 * filled once when the class loads.
 */
package com.obvifen.platform;

import java.util.HashMap;

/**
 * The statistic types that the game sends to PlatformSdk._QdSendStatistic, mapped to its cases.
 */
public class PlatformSdkAction {
    /**
     * get returns null for a name not listed, such as "no_such_type"; the numbers are not
     * contiguous, since nothing maps to 5 through 8.
     */
    public static final HashMap<String, Integer> sHashMap = new HashMap<>();

    static {
        sHashMap.put("Role_Create_Time", 4);
        sHashMap.put("Anti_Addiction_Action", 9);
        sHashMap.put("Channel_Func_4003_Action", 10);
        sHashMap.put("Channel_Func_4001_Action", 11);
        sHashMap.put("Level_Change_Action", 12);
        sHashMap.put("SDK_Statistic_Action", 13);
        sHashMap.put("Historical_Treasure_Action", 14);
        sHashMap.put("game_ext_static", 15);
        sHashMap.put("get_account_bindurl", 16);
    }
}
