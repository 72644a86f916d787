/*
 * Lets a shell command stand in for the Unity game. It sets up an activity and echoes all log
 * output, including the Unity messages, to standard output. It then calls the manager's methods by
 * reflection in the order given in the calls property and prints each return value.
 */
package com.google.ump;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity game's part: mvn -q test -Dtest=UnityHostExample -Dcalls="initialize:UMPCallbackReceiver ..."
 * calls each entry, methodName or methodName:arg:arg, by name, as AndroidJavaObject.Call does.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.stream = System.out;
        GoogleUMPManager manager = GoogleUMPManager.getInstance();
        // A missing or blank property splits into a single empty string, which the next line
        // skips.
        for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
            if (call.isEmpty()) continue;
            // Limit -1 keeps trailing empty parts, so
            // "requestConsentInfoUpdateWithDebugSettings::1" yields an empty device id and
            // geography 1.
            String[] parts = call.split(":", -1);
            for (Method method : GoogleUMPManager.class.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // Methods match on name and parameter count alone; an entry that matches no method
                // prints nothing.
                if (!method.getName().equals(parts[0]) || types.length != parts.length - 1) continue;
                Object[] args = new Object[types.length];
                for (int i = 0; i < args.length; i++) {
                    // int parameters go through Integer.parseInt, which throws on non-numeric
                    // text; any other parameter gets the text as is.
                    args[i] = types[i] == int.class ? (Object) Integer.parseInt(parts[i + 1]) : parts[i + 1];
                }
                Object result = method.invoke(manager, args);
                // Void methods print just the entry; others append the result, for example
                // "canRequestAds -> false".
                System.out.println(call + (method.getReturnType() == void.class ? "" : " -> " + result));
            }
        }
    }
}
