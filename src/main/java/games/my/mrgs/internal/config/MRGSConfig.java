/*
 * Turns one remote configuration JSON object into an immutable snapshot of app identifiers, GDPR
 * values, platform data, feature flags and optional nested configs. Every value is read once in
 * the private constructor, which is reached through the package-level from factory. It uses
 * lenient opt getters, so missing or mistyped keys fall back to defaults instead of throwing. Each
 * nested config exists only when its key holds a JSON object and is null otherwise. The whole
 * input is also kept as text for getOriginalJson.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class MRGSConfig {

    private static final String J_BUNDLE_ID = "bundleId";
    private static final String J_EXTERN_ID = "externId";
    private static final String J_GDPR_DATE = "gdprDate";
    private static final String J_GDPR_VERSION = "gdprVersion";
    private static final String J_MY_GAMES_LOCALE = "mygamesLocale";
    private static final String J_PLATFORM_NUM = "platformNum";
    private static final String J_PLATFORM_TITLE = "platformTitle";
    private static final String J_TEST_PROJECT = "testProject";
    private static final String J_BILLING_VERSION = "billingVersion";
    private static final String J_AF_AD_REVENUE_REPORTING_ENABLED = "afAdRevenueReportingEnabled";
    private static final String J_AF_VALIDATE_AND_LOG_IN_APP_PURCHASE_ENABLED = "afValidateAndLogInAppPurchaseEnabled";
    private static final String J_FB_AD_REVENUE_REPORTING_ENABLED = "firebaseAdRevenueReportingEnabled";

    private static final String J_SHOWCASE = "showcase";
    private static final String J_IRON_SOURCE = "ironsource";
    private static final String J_IRON_SOURCE_ADAPTER = "ironsource-adapter";
    private static final String J_X3M_ADS = "weldedor";
    private static final String J_ZONE_PLAY = "zoneplay";

    private static final String J_DISABLE_AUTO_TRACKING = "disableAutotracking";

    private static final String J_ENABLE_SEND_NOTIFICATIONS_LOGS = "enableSendNotificationsLogs";

    private static final String J_ENABLE_SUPPORT_CENTRIFUGE_TICKET_CHECK = "enableSupportCentrifugeTicketsCheck";

    private static final String J_RESET_ATTEMPTS_ON_SUBSCRIBE = "resetAttemptsOnSubscribe";

    private static final String J_SHOULD_USE_OBFUSCATED_PROFILE_ID = "usePaymentsObfuscatedUserIdForDeveloperPayload";

    private static final String J_SHOULD_PRE_SAVE_PAYLOAD = "shouldSendPayloadToServer";

    private final boolean autotrackingDisabled;

    private final boolean enableSendNotificationsLogs;

    private final boolean isSupportCentrifugeEnabled;

    private final boolean canRestAttemptsOnSubscribe;

    private final boolean canGeneratePayloadToken;

    private final boolean shouldSendPayloadToServer;

    /**
     * Fallbacks used when gdprDate or gdprVersion is absent or not numeric; both hold the same
     * value.
     */
    static final long DEFAULT_GDPR_DATE = 1591736400;
    static final int DEFAULT_GDPR_VERSION = 1591736400;

    /**
     * Default billing version. Only version 2 turns on the new billing flag, so an absent key
     * leaves it off.
     */
    static final int DEFAULT_BILLING_CODE_BASE = 1;

    private final String bundleId;
    private final String externId;

    private final long gdprDate;
    private final int gdprVersion;

    private final boolean shouldUseLocaleForMyGames;

    private final int platformNum;
    private final String platformTitle;

    private final boolean isTestProject;
    private final boolean isNewBillingAvailable;

    private final boolean isAfAdRevenueReportingEnabled;
    /** Google purchases go to AppsFlyer's purchase validation instead of a purchase event. */
    private final boolean isAfValidateAndLogInAppPurchaseEnabled;
    private final boolean isFbAdRevenueReportingEnabled;

    @Nullable
    private final ShowcaseConfig showcaseConfig;
    @Nullable
    private final IronSourceConfig ironSourceConfig;
    @Nullable
    private final IronSourceAdapterConfig ironSourceAdapterConfig;
    @Nullable
    private final WeldeDorConfig weldeDorConfig;
    @Nullable
    private final ZonePlayConfig zonePlayConfig;

    /**
     * The full response serialized with JSONObject.toString, kept alongside the parsed fields.
     */
    private final String originalJson;

    /**
     * Only way to create an instance, and it is package-private, so instances come from this
     * package.
     */
    @NonNull
    static MRGSConfig from(@NonNull JSONObject response) {
        return new MRGSConfig(response);
    }

    private MRGSConfig(@NonNull JSONObject jsonResponse) {
        // optString returns an empty string rather than null for an absent key, so these string
        // fields are not null.
        bundleId = jsonResponse.optString(J_BUNDLE_ID);
        externId = jsonResponse.optString(J_EXTERN_ID);

        // Numeric opt getters also accept numeric strings; any other text falls back to the
        // defaults.
        gdprDate = jsonResponse.optLong(J_GDPR_DATE, DEFAULT_GDPR_DATE);
        gdprVersion = jsonResponse.optInt(J_GDPR_VERSION, DEFAULT_GDPR_VERSION);

        // mygamesLocale is an integer flag, and only the value 1 turns it on.
        final int isUseLocale = jsonResponse.optInt(J_MY_GAMES_LOCALE);
        shouldUseLocaleForMyGames = isUseLocale == 1;

        platformNum = jsonResponse.optInt(J_PLATFORM_NUM);
        platformTitle = jsonResponse.optString(J_PLATFORM_TITLE);

        // optBoolean accepts a JSON boolean or the string "true" in any case. A numeric 1 reads as
        // false here, unlike the integer flags.
        isTestProject = jsonResponse.optBoolean(J_TEST_PROJECT);

        // Example: billingVersion 2 gives true, while 1, 3 or an absent key (default 1) gives
        // false.
        isNewBillingAvailable = jsonResponse.optInt(J_BILLING_VERSION, DEFAULT_BILLING_CODE_BASE) == 2;

        isAfAdRevenueReportingEnabled = jsonResponse.optBoolean(J_AF_AD_REVENUE_REPORTING_ENABLED);
        isAfValidateAndLogInAppPurchaseEnabled = jsonResponse.optBoolean(J_AF_VALIDATE_AND_LOG_IN_APP_PURCHASE_ENABLED);
        isFbAdRevenueReportingEnabled = jsonResponse.optBoolean(J_FB_AD_REVENUE_REPORTING_ENABLED);

        // optJSONObject returns null for an absent key or a non-object value, so each nested
        // config is either parsed from an object or left null.
        final JSONObject showcase = jsonResponse.optJSONObject(J_SHOWCASE);
        showcaseConfig = showcase != null ? ShowcaseConfig.from(showcase) : null;

        final JSONObject jSegments = jsonResponse.optJSONObject(J_IRON_SOURCE);
        // IronSourceConfig.from logs and skips bad segment entries, so they alone cannot make this
        // constructor fail.
        ironSourceConfig = jSegments != null ? IronSourceConfig.from(jSegments) : null;

        final JSONObject jIronSourceAdapter = jsonResponse.optJSONObject(J_IRON_SOURCE_ADAPTER);
        ironSourceAdapterConfig = jIronSourceAdapter != null ? IronSourceAdapterConfig.from(jIronSourceAdapter) : null;

        final JSONObject jWeldeDor = jsonResponse.optJSONObject(J_X3M_ADS);
        weldeDorConfig = jWeldeDor != null ? new WeldeDorConfig(jWeldeDor) : null;

        final JSONObject jZonePlay = jsonResponse.optJSONObject(J_ZONE_PLAY);
        zonePlayConfig = jZonePlay != null ? new ZonePlayConfig(jZonePlay) : null;

        // Any non-zero integer, such as 2, disables autotracking here and turns on notification
        // log sending below, whereas the two flags after those need exactly 1.
        autotrackingDisabled = jsonResponse.optInt(J_DISABLE_AUTO_TRACKING) != 0;

        enableSendNotificationsLogs = jsonResponse.optInt(J_ENABLE_SEND_NOTIFICATIONS_LOGS) != 0;

        isSupportCentrifugeEnabled = jsonResponse.optInt(J_ENABLE_SUPPORT_CENTRIFUGE_TICKET_CHECK) == 1;

        canRestAttemptsOnSubscribe = jsonResponse.optInt(J_RESET_ATTEMPTS_ON_SUBSCRIBE) == 1;

        // These two default to 1, so they are on when their keys are absent; any other integer
        // turns them off.
        canGeneratePayloadToken = jsonResponse.optInt(J_SHOULD_USE_OBFUSCATED_PROFILE_ID, 1) == 1;

        shouldSendPayloadToServer = jsonResponse.optInt(J_SHOULD_PRE_SAVE_PAYLOAD, 1) == 1;

        // Keeps the input as given, including keys this class does not read.
        originalJson = jsonResponse.toString();
    }

    public boolean canGeneratePayloadToken() {
        return canGeneratePayloadToken;
    }

    public boolean canRestAttemptsOnSubscribe() {
        return canRestAttemptsOnSubscribe;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getExternId() {
        return externId;
    }

    public long getGdprDate() {
        return gdprDate;
    }

    public int getGdprVersion() {
        return gdprVersion;
    }

    @Nullable
    public IronSourceAdapterConfig getIronSourceAdapterConfig() {
        return ironSourceAdapterConfig;
    }

    @Nullable
    public IronSourceConfig getIronSourceConfig() {
        return ironSourceConfig;
    }

    /**
     * Not null, since it is always the serialized input.
     */
    @NonNull
    public String getOriginalJson() {
        return originalJson;
    }

    public int getPlatformNum() {
        return platformNum;
    }

    public String getPlatformTitle() {
        return platformTitle;
    }

    @Nullable
    public ShowcaseConfig getShowcaseConfig() {
        return showcaseConfig;
    }

    @Nullable
    public WeldeDorConfig getWeldeDorConfig() {
        return weldeDorConfig;
    }

    @Nullable
    public ZonePlayConfig getZonePlayConfig() {
        return zonePlayConfig;
    }

    public boolean isAfAdRevenueReportingEnabled() {
        return isAfAdRevenueReportingEnabled;
    }

    public boolean isAfValidateAndLogInAppPurchaseEnabled() {
        return isAfValidateAndLogInAppPurchaseEnabled;
    }

    public boolean isAutoTrackingDisabled() {
        return autotrackingDisabled;
    }

    public boolean isFbAdRevenueReportingEnabled() {
        return isFbAdRevenueReportingEnabled;
    }

    public boolean isNewBillingAvailable() {
        return isNewBillingAvailable;
    }

    public boolean isSendNotificationsLogsEnable() {
        return enableSendNotificationsLogs;
    }

    public boolean isSupportCentrifugeEnable() {
        return isSupportCentrifugeEnabled;
    }

    public boolean isTestProject() {
        return isTestProject;
    }

    public boolean shouldSendPayloadToServer() {
        return shouldSendPayloadToServer;
    }

    public boolean shouldUseLocaleForMyGames() {
        return shouldUseLocaleForMyGames;
    }

    /**
     * Includes the raw response text, so the result grows with the size of the whole config.
     */
    @NonNull
    @Override
    public String toString() {
        return "MRGSConfig{" +
                "bundleId='" + bundleId + '\'' +
                ", externId='" + externId + '\'' +
                ", gdprDate=" + gdprDate +
                ", gdprVersion=" + gdprVersion +
                ", shouldUseLocaleForMyGames=" + shouldUseLocaleForMyGames +
                ", platformNum=" + platformNum +
                ", platformTitle='" + platformTitle + '\'' +
                ", isTestProject=" + isTestProject +
                ", afAdRevenueReportingEnabled=" + isAfAdRevenueReportingEnabled +
                ", firebaseAdRevenueReportingEnabled=" + isFbAdRevenueReportingEnabled +
                ", originalJson='" + originalJson + '\'' +
                ", showcaseConfig=" + showcaseConfig +
                ", ironSourceConfig=" + ironSourceConfig +
                ", ironSourceAdapterConfig=" + ironSourceAdapterConfig +
                ", zonePlayConfig=" + zonePlayConfig +
                ", autotrackingDisabled=" + autotrackingDisabled +
                ", enableSendNotificationsLogs=" + enableSendNotificationsLogs +
                ", isSupportCentrifugeEnabled=" + isSupportCentrifugeEnabled +
                ", canResetAttemptsOnSubscribe=" + canRestAttemptsOnSubscribe +
                '}';
    }
}
