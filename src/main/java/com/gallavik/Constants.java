package com.gallavik;

/**
 * Process-wide flags shared by the ad, start-up and login code.
 */
public class Constants {
    // Global ad switch. AdSDK.init clears it on a non-vivo phone, and every ad show then refuses.
    public static boolean PREF_CAN_SHOW_AD = true;
    // Set once the start-up flow has handed over to the game activity.
    public static boolean PREF_IS_GOTO_GAME;
    // Follows the latest vivo account event: login sets it, logout clears it.
    public static boolean PREF_IS_LOGIN_SUCCESS;
}
