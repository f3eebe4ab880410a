package com.obvifen.x3dgame.lib;

/**
 * Settings the game's scripts set for the platform layer.
 */
public class PlatformInterfaceDelegation {
    /**
     * Set by the game when its scripts handle the exit confirmation themselves ("exit_game").
     */
    public static boolean exit_flag = false;
}
