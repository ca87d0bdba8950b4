package com.gallavik;

import java.io.File;

/**
 * Loads the stand-in for the game's native library (stubs/src/main/c/game_native.c, built into
 * target/native), as the game does before XlabHelper's native callbacks are reached. Call it from
 * code running in the Robolectric sandbox, so the library belongs to the class loader of XlabHelper.
 */
public class GameNative {

    private static boolean loaded;

    public static synchronized void load() {
        // Later calls return at once, so every test that needs the library may call load().
        if (loaded) return;
        System.load(new File("target/native/libgamenative.so").getAbsolutePath());
        loaded = true;
    }
}
