/*
 * A catalogue of the optional modules the core tries to load by reflection. Each constant pairs a
 * package path with a class simple name, and fullName joins them into the fully qualified class
 * name that MRGSModulesManager.createModules checks for and instantiates. Declaration order is the
 * order in which modules are created and then initialized. A listed class that is absent from the
 * build is skipped, so the catalogue can name modules a given app does not include.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum MRGSModules {
    MOB_TRACKING("games.my.mrgs.mobtracking", "MRGSMobTrackingModuleProxy"),
    BILLING("games.my.mrgs.billing", "MRGSBillingModule"),
    DIDOMI("games.my.mrgs.didomi.internal", "MRGSDidomiModule"),
    STORE_BILLING("games.my.mrgs.billing.store", "MRGSBillingStoreModuleProxy"),
    CATAPPULLT_BILLING("games.my.mrgs.billing.catappult.internal", "MRGSBillingCatappultModule"),
    NOTIFICATIONS("games.my.mrgs.notifications.internal", "MRGSNotificationsModule"),
    STORE_NOTIFICATIONS("games.my.mrgs.notifications.store", "MRGSNotificationsStoreModuleProxy"),
    GDPR("games.my.mrgs.gdpr.internal", "MRGSGDPRModule"),
    MY_GAMES_SUPPORT("games.my.mrgs.support.internal", "MRGSMyGamesSupportModule"),
    ANALYTICS("games.my.mrgs.analytics.internal", "MRGSAnalyticsModule"),
    FIREBASE("games.my.mrgs.firebase.internal", "MRGSFirebaseModule"),
    ADVERTISING("games.my.mrgs.advertising.internal", "MRGSAdvertisingModule"),
    APPLOVIN_SOURCE("games.my.mrgs.applovin.internal", "MRGSAppLovinModule"),
    WELDEDOR("games.my.mrgs.weldedor.internal", "MRGSX3MAdsModule"),
    IRON_SOURCE("games.my.mrgs.ironsource.internal", "MRGSIronSourceModule"),
    GAME_CENTER("games.my.mrgs.gc", "MRGSGameCenterModule"),
    AUTHENTICATION("games.my.mrgs.authentication.internal", "MRGSAuthenticationModule"),
    AUTHENTICATION_AMAZON("games.my.mrgs.authentication.amazon.internal", "MRGSAuthenticationAmazonModule"),
    AUTHENTICATION_FB("games.my.mrgs.authentication.facebook.internal", "MRGSFacebookAuthenticationModule"),
    AUTHENTICATION_GOOGLE_SIGN_IN("games.my.mrgs.authentication.google.signin.internal", "MRGSGoogleSignInModule"),
    AUTHENTICATION_GOOGLE_PLAY_GAMES("games.my.mrgs.authentication.google.play.internal", "MRGSGooglePlayGameModule"),
    IN_TOUCH("games.my.mrgs.authentication.intouch", "MRGSInTouchModuleProxy"),
    IN_TOUCH_ID("games.my.mrgs.authentication.intouchid", "MRGSInTouchIdModuleProxy"),
    REC_SYS("games.my.mrgs.recsys.internal", "MRGSRecommendationsModule"),
    SHOWCASE("games.my.mrgs.showcase.internal", "MRGSShowcaseModule"),
    UMP("games.my.mrgs.ump.internal", "MRGSUmpModule"),
    ZONE_PLAY("games.my.mrgs.zone.play.internal", "MRGSZonePlayModule"),
    OEG("games.my.mrgs.oeg.internal", "MRGSOEGModule"),
    /**
     * Adding a constant makes the manager try to load that class. Lookup is by string only, so
     * moving or renaming a module class means updating its entry here.
     */
    ;

    @NonNull
    public final String path;
    @NonNull
    public final String moduleName;

    MRGSModules(String path, String moduleName) {
        this.path = path;
        this.moduleName = moduleName;
    }

    @NonNull
    public String fullName() {
        // Example: BILLING gives "games.my.mrgs.billing" + "." + "MRGSBillingModule" =
        // "games.my.mrgs.billing.MRGSBillingModule".
        return path + "." + moduleName;
    }

}
