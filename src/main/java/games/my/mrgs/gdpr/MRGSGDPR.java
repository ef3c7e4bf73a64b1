/*
 * Declares the public API for the consent agreement: setup, checking whether an agreement must be
 * shown, showing it with optional parameters and callbacks, reading back the accepted agreement,
 * and the CCPA preference calls. getInstance lazily builds one shared GDPR object, and every
 * caller then goes through that object. Results come back through OnShowListener or through
 * BiConsumer callbacks, which pair a result with an error or a reason with an agreement. The
 * deprecated delegate and async-status interfaces report only a boolean outcome.
 */
package games.my.mrgs.gdpr;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.gdpr.internal.GDPR;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

public abstract class MRGSGDPR {
    @SuppressWarnings("TYPE_MISUSE")
    public static final String TAG = "MRGSGDPR";

    /**
     * Volatile, so a thread that reads a non-null reference also sees a fully constructed GDPR
     * object; the double-checked locking below relies on this.
     */
    private static volatile MRGSGDPR instance;

    @NonNull
    public static MRGSGDPR getInstance() {

        // The first check skips the lock once the instance exists. The second check, made inside
        // the lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (MRGSGDPR.class) {
                if (instance == null) {
                    instance = new GDPR();
                }
            }
        }

        return instance;
    }

    /**
     * Takes an id and an app build string along with the context; no other method here receives
     * them.
     */
    public abstract void setup(@NonNull Context ctx, @NonNull String id, @NonNull String appBuild);

    public abstract void setOnShowListener(@Nullable OnShowListener listener);

    @Deprecated
    public abstract int getAgreedVersion(@NonNull Context ctx);

    @Deprecated
    public abstract int getAgreementTime(@NonNull Context ctx);

    @Nullable
    public abstract MRGSGDPRAcceptedAgreement getAcceptedAgreement(@NonNull Context ctx);

    /**
     * Set through setOnShowListener, which accepts null. A show reports through one of two paths:
     * an accepted result or an error.
     */
    @SuppressWarnings({"UnnecessaryInterfaceModifier", "UnnecessaryModifier"})
    public static interface OnShowListener {
        void onAgreementAccepted(@NonNull MRGSGDRPShowResult result);

        void onAgreementError(@NonNull MRGSError error);
    }

    @Deprecated
    public abstract void setUseWebViewForExternalLinks(boolean flag);

    @Deprecated
    public abstract void setBackgroundColor(int r, int g, int b);

    @Deprecated
    public abstract void checkIfUserGetsUnderGDPR(final Activity context, final String locale, final MRGSGDPRAsyncStatus callback);

    public abstract void openLinkInWebView(@NonNull final Context ctx, @Nullable final String localization, @NonNull final String url);

    @Deprecated
    public abstract void shouldShowGDPR(final @NonNull Activity ctx, final @NonNull String locale, final boolean withAdvertising, final @Nullable MRGSGDPRAsyncStatus callback);

    /**
     * The answer is handed to the callback rather than returned, as a pair of show reason and
     * agreement data.
     */
    public abstract void shouldShowAgreement(@NonNull Activity ctx, @NonNull BiConsumer<MRGSGDPRShowReason, MRGSGDPRAgreement> callback);

    public abstract void resetModule(@NonNull Context ctx);

    /**
     * The four showAgreement overloads let callers omit the show parameters, the result callback,
     * or both; in this fullest form both are nullable.
     */
    public abstract void showAgreement(@NonNull Activity ctx, @Nullable MRGSGDPRShowParams showParams, @Nullable BiConsumer<MRGSGDRPShowResult, MRGSError> callback);

    public abstract void showAgreement(@NonNull Activity ctx, @Nullable BiConsumer<MRGSGDRPShowResult, MRGSError> callback);

    public abstract void showAgreement(@NonNull Activity ctx, @Nullable MRGSGDPRShowParams showParams);

    public abstract void showAgreement(@NonNull Activity ctx);

    public abstract void onAgreementAccepted(@NonNull Context ctx, boolean withAdvertising);

    public abstract void onlyEU(boolean value);

    @NonNull
    public abstract List<MRGSGDPRLocalization> getLocalizations(@NonNull Context context);

    @Deprecated
    public abstract void enableAutomaticCOPPAFlow(@NonNull String userId, @NonNull String mrgsServiceId);

    /**
     * The preference is a plain int that setUserChangedCCPAPreferences takes back in the same
     * form.
     */
    public abstract int getCurrentCCPAUserPreference(@NonNull Activity activity);

    public abstract void setUserChangedCCPAPreferences(@NonNull Activity activity, int userPreference);

    public abstract boolean shouldShowCCPAButton(@NonNull Activity activity);

    // region deprecated

    /**
     * @deprecated Use {@link #showAgreement(Activity, MRGSGDPRShowParams)}
     */
    @Deprecated
    public abstract void showAgreementAtActivity(@NonNull Activity ctx, @NonNull String locale, @NonNull String publisherId);

    /**
     * @deprecated Use {@link #showAgreement(Activity, MRGSGDPRShowParams)}
     */
    @Deprecated
    public abstract void showDefaultAgreementAtActivity(Activity activity, String localization);

    @Deprecated
    public abstract void setDelegate(MRGSGDPRDelegate mrgsgdprDelegate);

    @Deprecated
    public abstract void withAdvertising(boolean withAdvertising);

    /**
     * Besides the accepted flag, this also takes the advertising choice and the locale, the same
     * inputs that the non-deprecated onAgreementAccepted splits across its context and boolean.
     */
    @Deprecated
    public abstract void setUserHasAcceptedAgreement(@NonNull Context ctx,
                                                     boolean accepted,
                                                     boolean withAdvertising,
                                                     @NonNull String locale);

    @Deprecated
    public abstract void setBackgroundColor(float r, float g, float b);

    @Deprecated
    public abstract void setBackgroundColor(float r, float g, float b, float a);

    @Deprecated
    public abstract void setPublisherUpdateFile(@Nullable String file);

    @Deprecated
    @NonNull
    public abstract List<String> getSupportedLocalizations(@NonNull Context ctx);

    @Deprecated
    public abstract void setLocalizationLanguage(String agreementLanguage);

    // endregion

    @Deprecated
    public interface MRGSGDPRDelegate {
        void userHasAcceptedGDPR(boolean hasAccepted);

        void errorShowingAgreement();
    }

    @Deprecated
    public interface MRGSGDPRAsyncStatus {
        void onAsyncStatus(boolean hasAccepted);
    }
}
