/*
 * Checks the manager before any successful initialize. With no activity, initialize answers
 * OnUMPInitializeFailed, and every other call answers OnUMPError instead of doing its work.
 */
package com.google.ump;

import static com.google.ump.GoogleUMPManagerTest.lastCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Runs in a JVM of its own (surefire reuses no fork), where the manager never initializes.
@RunWith(RobolectricTestRunner.class)
public class GoogleUMPManagerUninitializedTest {
    private final GoogleUMPManager manager = GoogleUMPManager.getInstance();

    @Test
    public void initializeWithoutActivityFails() {
        // Clearing the activity makes initialize take its failure path.
        UnityPlayer.currentActivity = null;
        manager.initialize("GameObject");
        assertEquals("UMPCallbackReceiver.OnUMPInitializeFailed: 无法获取当前Activity", lastCallback());
    }

    @Test
    public void callsBeforeInitializeAnswerOnUMPError() {
        manager.requestConsentInfoUpdate();
        manager.requestConsentInfoUpdateWithDebugSettings("", 1);
        manager.loadAndShowConsentFormIfRequired();
        assertFalse(manager.isPrivacyOptionsRequired());
        manager.showPrivacyOptionsForm();
        assertFalse(manager.canRequestAds());
        assertEquals(0, manager.getConsentStatus());
        manager.reset();
        List<ShadowLog.LogItem> callbacks = ShadowLog.getLogsForTag("Unity");
        // Eight calls give eight messages: each call sends exactly one OnUMPError, including the
        // three that also return a value (false, false and 0). Robolectric clears ShadowLog
        // between tests, so only this test's messages are counted.
        assertEquals(8, callbacks.size());
        for (ShadowLog.LogItem callback : callbacks) {
            assertEquals("UMPCallbackReceiver.OnUMPError: UMP 尚未初始化", callback.msg);
        }
    }
}
