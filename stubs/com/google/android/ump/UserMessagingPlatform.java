// Stand-in for Google's UMP SDK, which a Unity project brings. It has no screen: a form that is
// shown is answered at once, and the user's choice is recorded as consent obtained.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (consentInformation.consentStatus == ConsentInformation.UNKNOWN) {
            listener.onConsentFormDismissed(
                    new FormError("Consent information must be updated before the consent form is shown."));
            return;
        }
        if (consentInformation.consentStatus == ConsentInformation.REQUIRED) {
            consentInformation.consentStatus = ConsentInformation.OBTAINED;
        }
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (consentInformation.privacyOptionsRequirementStatus
                != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError("The privacy options form is not required."));
            return;
        }
        consentInformation.consentStatus = ConsentInformation.OBTAINED;
        listener.onConsentFormDismissed(null);
    }
}
