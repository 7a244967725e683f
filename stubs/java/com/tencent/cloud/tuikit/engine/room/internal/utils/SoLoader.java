/*
 * Stand-in for the room engine's native library loader (not served; the engine is native code
 * that is not here). It loads nothing, so the class that uses it can load; a native method of
 * the engine, if ever called, throws UnsatisfiedLinkError.
 */
package com.tencent.cloud.tuikit.engine.room.internal.utils;

public class SoLoader {
    public static void loadAllLibraries() {
    }
}
