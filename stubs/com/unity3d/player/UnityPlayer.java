// Stand-in for the Unity engine's player, which no registry serves: it only holds the activity that
// Unity's player sets, and logs under the tag "Unity" each message that the game's scripts would get.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
