/*
 * Robolectric tests that drive the shared GoogleUMPManager singleton against the stub UMP SDK.
 * They check both the Unity message each call sends and the value it returns. Each message is read
 * back from the log under the tag "Unity", in the form "object.method: message", with an empty
 * message on success. Before each test an activity is set, then the manager is initialized and
 * reset, so consent state from an earlier test does not carry over.
 */
package com.google.ump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleUMPManagerTest {
    private final GoogleUMPManager manager = GoogleUMPManager.getInstance();

    /**
     * Returns the message of the latest entry logged under "Unity", or null when nothing has been
     * logged under that tag.
     */
    static String lastCallback() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Before
    public void initializeAndReset() {
        // The activity is set before initialize, which the uninitialized tests show fails without
        // one; setup() takes the activity through create, start and resume.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.initialize("GameObject");
        // Reset puts the stub's static consent status back to 0, unknown, so every test starts
        // from there and the last message after setup is the reset callback.
        manager.reset();
    }

    @Test
    public void initializeAnswersSuccess() {
        manager.initialize("GameObject");
        assertEquals("UMPCallbackReceiver.OnUMPInitializeSuccess: ", lastCallback());
    }

    @Test
    public void requestConsentInfoUpdateOutsideEeaNeedsNoConsent() {
        manager.requestConsentInfoUpdate();
        assertEquals("UMPCallbackReceiver.OnConsentInfoUpdateSuccess: ", lastCallback());
        // 1 is NOT_REQUIRED: a request without debug settings is treated as outside the EEA.
        assertEquals(1, manager.getConsentStatus());
    }

    @Test
    public void requestConsentInfoUpdateWithDebugSettingsInEeaRequiresConsent() {
        manager.requestConsentInfoUpdateWithDebugSettings("TEST-DEVICE", 1);
        assertEquals("UMPCallbackReceiver.OnConsentInfoUpdateSuccess: ", lastCallback());
        // Geography 1 is DEBUG_GEOGRAPHY_EEA, so the status becomes 2, REQUIRED.
        assertEquals(2, manager.getConsentStatus());
    }

    @Test
    public void debugGeographyOtherThanEeaTurnsDebugGeographyOff() {
        manager.requestConsentInfoUpdateWithDebugSettings("", 3);
        assertEquals("UMPCallbackReceiver.OnConsentInfoUpdateSuccess: ", lastCallback());
        // 3 matches none of the geography constants (0, 1, 2), so the request is treated as
        // outside the EEA: status 1, and no privacy options.
        assertEquals(1, manager.getConsentStatus());
        assertFalse(manager.isPrivacyOptionsRequired());
    }

    @Test
    public void loadAndShowConsentFormRecordsConsent() {
        manager.requestConsentInfoUpdateWithDebugSettings("", 1);
        manager.loadAndShowConsentFormIfRequired();
        assertEquals("UMPCallbackReceiver.OnConsentFormDismissed: ", lastCallback());
        // 3 is OBTAINED: showing the form turns the required consent into obtained consent.
        assertEquals(3, manager.getConsentStatus());
    }

    @Test
    public void consentFormBeforeAnyUpdateIsDismissedWithError() {
        manager.loadAndShowConsentFormIfRequired();
        // The status is still 0 from the reset in @Before, so the form reports an error; only the
        // first word of the error text is checked.
        assertTrue(lastCallback().startsWith("UMPCallbackReceiver.OnConsentFormDismissedWithError: Consent"));
    }

    @Test
    public void privacyOptionsAreRequiredInEea() {
        assertFalse(manager.isPrivacyOptionsRequired());
        manager.requestConsentInfoUpdateWithDebugSettings("", 1);
        assertTrue(manager.isPrivacyOptionsRequired());
    }

    @Test
    public void showPrivacyOptionsFormWhenRequired() {
        manager.requestConsentInfoUpdateWithDebugSettings("", 1);
        manager.showPrivacyOptionsForm();
        assertEquals("UMPCallbackReceiver.OnPrivacyOptionsFormDismissed: ", lastCallback());
    }

    @Test
    public void privacyOptionsFormWhenNotRequiredIsDismissedWithError() {
        manager.requestConsentInfoUpdate();
        manager.showPrivacyOptionsForm();
        assertTrue(lastCallback().startsWith("UMPCallbackReceiver.OnPrivacyOptionsFormDismissedWithError: The"));
    }

    @Test
    public void canRequestAdsOnceConsentIsObtained() {
        manager.requestConsentInfoUpdateWithDebugSettings("", 1);
        // Status 2, REQUIRED, blocks ads; after the form the status is 3, OBTAINED, which allows
        // them.
        assertFalse(manager.canRequestAds());
        manager.loadAndShowConsentFormIfRequired();
        assertTrue(manager.canRequestAds());
    }

    @Test
    public void resetForgetsConsent() {
        manager.requestConsentInfoUpdate();
        manager.reset();
        assertEquals("UMPCallbackReceiver.OnConsentInfoReset: ", lastCallback());
        assertEquals(0, manager.getConsentStatus());
    }
}
