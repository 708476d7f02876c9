/*
 * Names the Unity activity class that isGameActivity compares against.
 */
package com.gallavik.utils;

public class AppUtils {

    public static String getUnityActivityName() {
        return "com.unity3d.player.UnityPlayerActivity";
    }
}
