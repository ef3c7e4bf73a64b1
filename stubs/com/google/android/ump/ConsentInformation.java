// Stand-in for the consent information of Google's consent library (see UserMessagingPlatform):
// an update answers what a test set, and the statuses are kept until the next update or a reset.
package com.google.android.ump;

import android.app.Activity;

/**
 * A class with enum statuses here, where the library's ConsentInformation is an interface and its
 * consent status is an int constant.
 */
public final class ConsentInformation {
    public enum ConsentStatus { UNKNOWN, REQUIRED, NOT_REQUIRED, OBTAINED }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, REQUIRED, NOT_REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private ConsentStatus answeredConsent = ConsentStatus.NOT_REQUIRED;
    private PrivacyOptionsRequirementStatus answeredPrivacyOptions = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    private FormError updateError;
    private ConsentStatus consent = ConsentStatus.UNKNOWN;
    private PrivacyOptionsRequirementStatus privacyOptions = PrivacyOptionsRequirementStatus.UNKNOWN;

    ConsentInformation() {
    }

    synchronized void answer(ConsentStatus consent, PrivacyOptionsRequirementStatus privacyOptions, FormError error) {
        if (consent != null) answeredConsent = consent;
        if (privacyOptions != null) answeredPrivacyOptions = privacyOptions;
        updateError = error;
    }

    /**
     * Calls a listener at once on the caller's thread and ignores activity and parameters; the
     * library updates asynchronously from its servers.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        FormError error;
        synchronized (this) {
            error = updateError;
            if (error == null) {
                // Consent once obtained stays obtained while the rules still ask for it.
                if (!(consent == ConsentStatus.OBTAINED && answeredConsent == ConsentStatus.REQUIRED)) {
                    consent = answeredConsent;
                }
                privacyOptions = answeredPrivacyOptions;
            }
        }
        if (error == null) onSuccess.onConsentInfoUpdateSuccess();
        else onFailure.onConsentInfoUpdateFailure(error);
    }

    synchronized ConsentStatus consentStatus() {
        return consent;
    }

    synchronized void obtained() {
        consent = ConsentStatus.OBTAINED;
    }

    public synchronized PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptions;
    }

    public synchronized boolean canRequestAds() {
        return consent == ConsentStatus.OBTAINED || consent == ConsentStatus.NOT_REQUIRED;
    }

    /** Forgets the consent and the requirements until the next update. */
    public synchronized void reset() {
        consent = ConsentStatus.UNKNOWN;
        privacyOptions = PrivacyOptionsRequirementStatus.UNKNOWN;
    }
}
