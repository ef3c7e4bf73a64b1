/*
 * Holds the constants the SDK's networking code shares: a user agent and timeouts, host names and
 * relative paths for the MRGS servers, event and billing action names, and the JSON keys used in
 * request and response bodies. Paths built on MRGS_API_PATH keep the {app_id} placeholder, which
 * MRGSHostImpl replaces with the real application id after putting the scheme and API host in
 * front. The class cannot be instantiated, and its one method, show_encript_string, turns an int
 * array into a String.
 */
package games.my.mrgs.internal;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSDefine {
    /*
        Private constructor is needed to prevent instance creation
    */
    private MRGSDefine() {
    }

    /**
     * User agent string for SDK HTTP requests.
     */
    public static final String kUserAgent = "MRGSHTTPRequest";

    /**
     * All three timeouts share the value 30000. The client that reads them decides the unit, so
     * changing one here does not change the others.
     */
    public static final long DEFAULT_HTTP_REQUEST_TIMEOUT = 30000L;
    public static final long DEFAULT_HTTP_CONNECT_TIMEOUT = 30000L;
    public static final long DEFAULT_HTTP_READ_TIMEOUT = 30000L;

    /**
     * Scheme prefixes that already include the "://" separator, so callers put a host directly
     * after them.
     */
    public static final String SCHEME = "http://";
    public static final String SCHEME_SSL = "https://";
    /**
     * The default hosts end with "/", and MRGSHostImpl depends on that. isUsingDefaultHost
     * compares the stored host with MRGS_HOST exactly, slash included, so dropping the slash would
     * make the default host count as custom.
     */
    public static final String MRGS_HOST = "mrgs.my.games/";
    public static final String MRGS_TEST_HOST = "mrgs-dev.my.games/";
    public static final String MRGS_OAUTH_API = "oauth/token/";
    public static final String MRGS_GEO_API = "country2";
    public static final String MRGS_GDPR_API = "pub/gdpr.php";
    /**
     * The two legal-document paths end in "lang=", so a language code must be appended after the
     * host and path.
     */
    public static final String GDPR_TERMS_LINK_PATH = "pub/terms.php?lang=";
    public static final String GDPR_PRIVACY_LINK_PATH = "pub/privacy.php?lang=";
    public static final String MRGS_PUB_API = "pub/api.php";

    /**
     * Unlike MRGS_HOST, the API host has no trailing slash. MRGSHostImpl adds the "/" itself when
     * it builds API URLs.
     */
    public static final String MRGS_API_HOST = "mrgs-api.my.games";
    /**
     * Every private API path below starts with this prefix. The literal {app_id} stays in the
     * string until MRGSHostImpl replaces it. Some paths end with "/" and some do not, and they are
     * used as written, so the trailing slash is part of each endpoint's identity.
     */
    public static final String MRGS_API_PATH = "api/{app_id}/";
    public static final String MRGS_CONFIG_PATH = MRGS_API_PATH + "config";
    public static final String MRGS_METRICS_PATH = MRGS_API_PATH + "event/metrics/add/";
    public static final String MRGS_PRODUCTS_PATH = MRGS_API_PATH + "payments/products";
    public static final String MRGS_MY_GAMES_PRODUCTS_PATH = MRGS_API_PATH + "payments/mygames/products";
    public static final String MRGS_PAYMENTS_GOOGLE = MRGS_API_PATH + "payments/android/add";
    public static final String MRGS_PAYMENTS_CATAPPULT = MRGS_API_PATH + "payments/catappult/add";
    public static final String MRGS_PAYMENTS_PAYLOAD_SAVE = MRGS_API_PATH + "payments/developer_payload/save";
    public static final String MRGS_PAYMENTS_PLUTUS_CHECK = MRGS_API_PATH + "payments/plutus/check/";
    public static final String MRGS_EMAIL_CHECK_PATH = MRGS_API_PATH + "email/check/";
    public static final String MRGS_EMAIL_CREATE_PATH = MRGS_API_PATH + "email/create/";
    public static final String MRGS_PAYMENTS_GOOGLE_PURCHASE = MRGS_API_PATH + "payments/android/purchase";

    /**
     * Must match the placeholder text in MRGS_API_PATH exactly. String.replace finds only this
     * literal, so any difference leaves it unreplaced in the URL.
     */
    public static final String PLACEHOLDER_APP_ID = "{app_id}";

    public static final String EVENT_NAME_SDK_SELF_DIAGNOSTIC = "mrgs_sdk_self_diagnostic";
    public static final String NOTIFICATION_ERROR_EVENT_NAME = "notificationTrackingError";
    public static final String ADVERTISING_TRACKING_ERROR_EVENT_NAME = "advertising_tracking_error";

    public static final String MRGS_PAYMENTS_NOTIFY = MRGS_API_PATH + "payments/notify";
    public static final String MRGS_CHECK_PROMO_CODE = MRGS_API_PATH + "promocode/check";
    public static final String MRGS_CHECK_AVAILABLE_REGION = MRGS_API_PATH + "payments/mygames/availability";
    public static final String MRGS_PUB_COMPLIANCE_INFO_API = "pub/projectComplianceInfo.php";
    public static final String MRGS_SUPPOR_DELETE_PROFILE = MRGS_API_PATH + "support/deleteProfile/";
    public static final String MRGS_SUPPOR_CANCEL_PROFILE_DELETION = MRGS_API_PATH + "support/cancelProfileDeletion/";

    /**
     * Event paths relative to an API base. Unlike the constants above, they have no {app_id}
     * prefix.
     */
    public static final String PATH_EVENT_STAT = "event/stat/";
    public static final String PATH_EVENT_ADD_CHAT = "event/chat/add/";
    public static final String PATH_EVENT_AD_REVENUE = "event/adRevenue/";
    public static final String PATH_EVENT_AD_LOADED = "event/loadedAdRevenue/";
    public static final String PATH_EVENT_CUSTOM = "event/custom/";
    public static final String PATH_EVENT_PROFILE_CUSTOM = "event/custom/profile/";
    public static final String PATH_EVENT_REC_SYS_IN_GAME = "event/recsys/ingame/";
    public static final String PATH_EVENT_AGREEMENT_ACCEPTANCE = "event/agreementAcceptance/";
    public static final String PATH_EVENT_IRON_SOURCE_ERROR = "event/ironsourceError/";
    public static final String PATH_EMAIL_ADD = "email/add/";


    /**
     * Action names for receipt checking and finishing.
     */
    public static final String BILLING_ACTION_CHECK = "BankCheckReceipt";
    public static final String BILLING_ACTION_FINISH = "BankFinishReceipt";

    /**
     * Keys that name purchase data by store, plus the quantity field.
     */
    public static final String GOOGLE_ITEM = "GOOGLE_ITEM";
    public static final String SAMSUNG_ITEM = "SAMSUNG_ITEM";
    public static final String HUAWEI_ITEM = "HUAWEI_ITEM";
    public static final String GOOGLE_DATA = "GOOGLE_DATA";
    public static final String GOOGLE_SIGNATURE = "GOOGLE_SIGNATURE";
    public static final String QUANTITY = "quantity";
    /**
     * final fixes only the array reference. The single element of each array can still be
     * reassigned at run time by any code in the library group.
     */
    public static final int[] SERVER_ENCRYPT = {0};
    public static final int[] SERVER_ENCRYPT_IN = {0};
    public static final int[] ENCRIPT_BUFFER = {0};
    public static final int[] PASTEBOARD_ENCRYPT_APPLICATIONS = new int[]{0};
    public static final int[] PASTEBOARD_ENCRYPT_USERS = new int[]{0};
    public static final int[] PASTEBOARD_ENCRYPT_USERS_DATA = new int[]{0};
    public static final int[] LOGSERVICE_PASSWORD_KEY = {0};


    /**
     * Action names sent with requests.
     */
    public static final String ACTION_APPLICATION_RUN = "applicationRun";
    public static final String ACTION_GOOGLE_ADD_PAYMENT = "payments_android_add";
    public static final String ACTION_ADD_METRIC = "event_metrics_add";
    public static final String ACTION_ONLINE = "online";


    /**
     * JSON field names. Each constant holds the exact key string written into or read from a body.
     */
    public static final String J_CUSTOM_PARAMS = "customParams";
    public static final String J_APPSFLYER_ID = "appsflyerId";
    public static final String J_APP_INSTALLER_SOURCE = "installerSource";
    public static final String J_IS_SUBSCRIPTION = "isSubscription";
    public static final String J_USER_ID = "userId";
    public static final String J_RESPONSE = "response";
    public static final String J_STATUS = "status";
    public static final String J_PRODUCT_IDS = "productIds";
    public static final String J_WINDOW_TITLE = "windowTitle";
    public static final String J_ERROR = "error";
    public static final String J_ERROR_TEXT = "errorText";
    public static final String J_DESCRIPTION = "description";
    public static final String J_NEED_HOLD = "needHold";
    public static final String J_AMOUNT = "amount";
    public static final String J_CURRENCY = "currency";
    public static final String J_MONETIZATION_NETWORK = "monetizationNetwork";
    public static final String J_MEDIATION_NETWORK = "mediationNetwork";
    public static final String J_EVENT_REVENUE_CURRENCY = "eventRevenueCurrency";
    public static final String J_EVENT_REVENUE = "eventRevenue";
    public static final String J_PRODUCT_PARAMS = "productParams";
    public static final String J_PRODUCTS = "products";
    public static final String J_ACTION = "action";
    public static final String J_DEVELOPER_PAYLOAD = "developerPayload";
    public static final String J_DATA = "data";
    public static final String J_SIGNATURE = "signature";
    public static final String J_TRANSACTION_RECEIPT = "transactionReceipt";
    public static final String J_PRODUCT_TYPE = "productType";
    public static final String J_PLATFORM = "platform";
    public static final String J_LIB_VERSION = "libVersion";
    public static final String J_APP = "app";
    public static final String J_APP_BUILD = "appBuild";
    public static final String J_APP_VERSION = "appVersion";
    public static final String J_USER = "user";
    public static final String J_SENDING_PARAMS = "SENDING_PARAMS";
    public static final String J_DEVICE = "device";
    public static final String J_DEVICE_ID = "deviceId";
    public static final String J_LANGUAGE = "language";
    public static final String J_COUNTRY = "country";
    public static final String J_VERSION = "version";
    public static final String J_MOB_TRACKING_ENABLED = "mobTrackingEnabled";
    public static final String J_PRODUCT_ID = "productId";
    public static final String J_LANG = "lang";
    public static final String J_IDFA = "idfa";
    public static final String J_IDFV = "idfv";
    public static final String J_PAYMENT_PLATFORM = "paymentPlatform";
    public static final String J_UUID = "uuid";
    public static final String J_SKU = "sku";
    public static final String J_PRICE = "price";
    public static final String J_PRICE_MICROS = "price_micros";
    public static final String J_TITLE = "title";
    public static final String J_TRANSACTION_ID = "transactionId";
    public static final String J_POST = "POST";
    public static final String J_TOKEN = "token";
    public static final String J_STORE_COUNTRY_CODE = "storeCountryCode";
    public static final String J_EMAIL = "email";
    /**
     * Same key string as J_EMAIL, so both constants name the same JSON field.
     */
    public static final String J_USER_EMAIL = "email";
    public static final String J_CREATE_TIME = "createTime";
    public static final String J_PURCHASE_SIGNATURE = "purchaseSignature";
    public static final String J_BUILD = "build";

    // Decodes an array by XOR-ing each value with (its index + 39)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String show_encript_string(int[] encoded) {
        // An empty array yields an empty string.
        String result = "";
        for (int i = 0; i < encoded.length; i++) {
            // The XOR key is the index plus 39, so equal values at different positions become
            // different characters. The char cast keeps only the low 16 bits of each result.
            result = result + (char) (encoded[i] ^ (i + 39));
        }
        return result;
    }
}
