/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer); the engine is not
 * rebuilt. It is a plain FrameLayout, and UnitySendMessage prints what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    /** One line per message: what reaches the game object's method. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
