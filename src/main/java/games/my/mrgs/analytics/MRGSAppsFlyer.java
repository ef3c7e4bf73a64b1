package games.my.mrgs.analytics;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.deeplink.DeepLinkListener;

import java.util.Map;

/**
 * The AppsFlyer part of the analytics module: the ids, events, consent, and the install's
 * attribution.
 */
public abstract class MRGSAppsFlyer {

    protected static final String TAG = "MRGSAppsFlyer";

    /** Whether the services' user id is AppsFlyer's customer user id. */
    public static boolean isMRGSUserIdEnabled = true;

    /** The install's attribution, as JSON text. */
    public interface MRGSAppsFlyerConversionListener {
        void onConversionDataSuccess(@NonNull String conversionData);

        void onConversionDataFail(@NonNull String error);

        void onAppOpenAttribution(@NonNull String attributionData);

        void onAttributionFailure(@NonNull String error);
    }

    @NonNull
    public abstract String getAppsFlyerId();

    @NonNull
    public abstract String getCustomerUserId();

    /** The app's consent platform has finished collecting the TCF consent. */
    public abstract void onCMPConsentCollectionFinished();

    public abstract void sendEvent(@NonNull String eventName, Map map);

    public abstract void sendEvent(@NonNull String eventName, String json);

    public abstract void setConsentData(@NonNull AppsFlyerConsent consentData);

    public abstract void setConversionListener(@NonNull MRGSAppsFlyerConversionListener conversionListener);

    public abstract void setDeepLinkListener(DeepLinkListener deepLinkListener);
}
