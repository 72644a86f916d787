// Stand-in for Google's UMP SDK, which a Unity project brings: a consent form's dismissed listener.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
