// Stand-in for Unity's engine, which loads the plug-in; a Unity project brings the real class.
// The host sets currentActivity, and UnitySendMessage logs each message under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
