/*
 * Holds one eagerly created instance that forwards a function name and a single string argument to
 * the Unity object "GameMain" through UnitySendMessage, so every script call the platform layer
 * makes arrives at that object.
 */
package com.obvifen.x3dgame.lib;

import com.unity3d.player.UnityPlayer;

/**
 * Hands calls on to the game's scripts, through Unity's "GameMain" object.
 */
public class PlatformInterfaceManager {
    private static final PlatformInterfaceManager instance = new PlatformInterfaceManager();

    public static PlatformInterfaceManager Instance() {
        return instance;
    }

    public void CallScriptFunc(String funcName, String arg) {
        UnityPlayer.UnitySendMessage("GameMain", funcName, arg);
    }
}
