// Stand-in for Google's UMP SDK, which a Unity project brings. It takes the place of Google's consent
// server: the device is in the EEA only when the request's debug geography says so.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    static final int UNKNOWN = 0;
    static final int NOT_REQUIRED = 1;
    static final int REQUIRED = 2;
    static final int OBTAINED = 3;

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    int consentStatus = UNKNOWN;
    PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    ConsentInformation() {
    }

    /**
     * The real SDK fetches the status over the network and answers later. This stub calls
     * onSuccess at once on the calling thread and never calls onFailure.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        ConsentDebugSettings debugSettings = params.consentDebugSettings;
        if (debugSettings != null
                && debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA) {
            if (consentStatus != OBTAINED) {
                consentStatus = REQUIRED;
            }
            privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.REQUIRED;
        } else {
            consentStatus = NOT_REQUIRED;
            privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }

    public boolean canRequestAds() {
        return consentStatus == NOT_REQUIRED || consentStatus == OBTAINED;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public void reset() {
        consentStatus = UNKNOWN;
        privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
    }
}
