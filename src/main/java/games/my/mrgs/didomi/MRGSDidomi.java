package games.my.mrgs.didomi;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import games.my.mrgs.didomi.internal.MRGSDidomiImpl;

import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiEventListener;
import io.didomi.sdk.models.CurrentUserStatus;
import io.didomi.sdk.models.UserStatus;

/**
 * Public entry point for the Didomi consent integration. Callers get it through getInstance and do
 * not construct it.
 */
public abstract class MRGSDidomi {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile MRGSDidomi instance;

    @NonNull
    public static MRGSDidomi getInstance() {
        // The check outside the lock keeps later calls lock-free. The second check inside the lock
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (MRGSDidomi.class) {
                if (instance == null) {
                    // This is the only place an instance is created, so every instance is an
                    // MRGSDidomiImpl. MRGSDidomiModule.onStart relies on that for its cast.
                    instance = new MRGSDidomiImpl();
                }
            }
        }

        return instance;
    }

    public abstract void setup(@NonNull Context ctx, @NonNull DidomiInitializeParameters parameters);

    /**
     * @param ctx    Application context
     * @param apiKey Cloud api key
     */
    public abstract void setup(@NonNull Context ctx, @NonNull String apiKey);

    public abstract boolean shouldUserStatusBeCollected();

    /**
     * @deprecated Use {@link #getCurrentUserStatus()}
     */
    @Nullable
    @Deprecated
    public abstract UserStatus getUserStatus();

    @Nullable
    public abstract CurrentUserStatus getCurrentUserStatus();

    @Deprecated
    public abstract boolean isConsentRequired();

    public abstract boolean hasAcceptedPersonalizedAdvertising();

    public abstract boolean hasAcceptedAdvertising();

    public abstract boolean hasAcceptedAgreement();

    public abstract void reset() throws DidomiNotReadyException;

    public abstract void setAutoReInitialize(boolean autoReInitialize);

    public abstract void addEventListener(@NonNull DidomiEventListener eventListener);

    public abstract void removeEventListener(@NonNull DidomiEventListener eventListener);

    public abstract void setOnDidomiListener(@Nullable MRGSDidomiListener listener);

    public abstract void showNotice(@NonNull Activity activity);

    public abstract void showNotice(@NonNull FragmentActivity activity);

    public abstract void showPreferences(@NonNull Activity activity);

    public abstract void showPreferences(@NonNull Activity activity, @Nullable Views view);

    public abstract void showPreferences(@NonNull FragmentActivity activity);

    public abstract void showPreferences(@NonNull FragmentActivity activity, @Nullable Views view);

    public abstract void setInitTimeout(int initTimeout);

    public abstract void setCheckCountryBeforeInit(boolean checkCountryBeforeInit);

    public abstract void enableFirebaseConsentSetting(boolean isEnabled);

    public enum InitializationSkipReason {
        NOT_TCF_COUNTRY, TIMEOUT
    }

    public enum Views {
        /**
         * The first view that is shown to the user, containing all new purposes for which user consent is requested. The layer starts with preselected options which are adjustable page by page.
         */
        PURPOSES("purposes"),
        /**
         * This layer contains a more detailed information about how each data category (e.g. precise geolocation) is processed by what purpose and for how long.
         */
        SENSITIVE_PERSONAL_INFORMATION("sensitive-personal-information"),
        /**
         * This view gives the user visibility on the vendors preselected by the organization.
         */
        VENDORS("vendors");

        public final String originalView;

        /**
         * Each constant carries a view name string, which callers read through originalView.
         */
        Views(String originalView) {
            this.originalView = originalView;
        }
    }
}
