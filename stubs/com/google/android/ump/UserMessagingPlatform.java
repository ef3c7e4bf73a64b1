// Stand-in for Google's consent library (User Messaging Platform, com.google.android.ump), which no
// registry reachable here serves and whose consent servers and forms can't be had: the consent
// information answers the consent status and privacy-options requirement that a test sets
// (setAnswer, setUpdateError), and a form "shown" ends with the result a test sets (setFormResult:
// null as the user completing it). The forms shown are kept for the test (formsShown).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class UserMessagingPlatform {
    /** Told when a form is dismissed: the form's error, or null once the user completed it. */
    public interface OnFormDismissedListener {
        void onFormDismissed(FormError error);
    }

    private static final ConsentInformation information = new ConsentInformation();
    private static final List<String> shown = new ArrayList<>();
    private static volatile FormError formResult;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return information;
    }

    /** Shows the consent form when the consent status requires it; a completed form obtains the consent. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, OnFormDismissedListener listener) {
        if (information.consentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onFormDismissed(null);
            return;
        }
        FormError result = show("consent");
        if (result == null) information.obtained();
        listener.onFormDismissed(result);
    }

    /** Shows the privacy options form, which only a user whose update required it can open. */
    public static void showPrivacyOptionsForm(Activity activity, OnFormDismissedListener listener) {
        if (information.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onFormDismissed(new FormError(FormError.NOT_REQUIRED, "The privacy options form is not required."));
            return;
        }
        listener.onFormDismissed(show("privacy options"));
    }

    private static FormError show(String form) {
        synchronized (shown) {
            shown.add(form);
        }
        Log.i("UMP", form + " form shown");
        return formResult;
    }

    /** What the next consent information update answers (the user's region and choices). */
    public static void setAnswer(ConsentInformation.ConsentStatus consent,
                                 ConsentInformation.PrivacyOptionsRequirementStatus privacyOptions) {
        information.answer(consent, privacyOptions, null);
    }

    /** The next consent information updates fail with this error (null: they succeed again). */
    public static void setUpdateError(FormError error) {
        information.answer(null, null, error);
    }

    /** How the user leaves the next forms: null completes them. */
    public static void setFormResult(FormError result) {
        formResult = result;
    }

    public static List<String> formsShown() {
        synchronized (shown) {
            return new ArrayList<>(shown);
        }
    }
}
