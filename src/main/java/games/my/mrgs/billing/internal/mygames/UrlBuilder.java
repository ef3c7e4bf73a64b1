/*
 * Builds the checkout URL from the bundle that CustomTabActivity gets. The URL is the market URL
 * plus, as query parameters, the purchase's details, the web-view flag and an optional redirect.
 */
package games.my.mrgs.billing.internal.mygames;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * The checkout page's address: the product's market URL with the purchase's details as query
 * parameters.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class UrlBuilder {
    /**
     * Each extra key doubles as its query parameter's name, and the parameters are appended in
     * this order.
     */
    private static final String[] KEYS = {
            MyGamesBillingActivity.EXTRA_PRODUCT_ID, MyGamesBillingActivity.EXTRA_APP_ID,
            MyGamesBillingActivity.EXTRA_USER_ID, MyGamesBillingActivity.EXTRA_DEVELOPER_PAYLOAD,
            MyGamesBillingActivity.EXTRA_MYGAMES_AUTH_TOKEN, MyGamesBillingActivity.EXTRA_DEVICE_ID,
            MyGamesBillingActivity.EXTRA_COUNTRY, MyGamesBillingActivity.EXTRA_LANGUAGE,
            MyGamesBillingActivity.EXTRA_APP_VERSION_NAME, MyGamesBillingActivity.EXTRA_APP_VERSION_CODE,
            MyGamesBillingActivity.EXTRA_APP_APPSFLYER_ID, MyGamesBillingActivity.EXTRA_PROMO_CODE,
            MyGamesBillingActivity.EXTRA_STORE_COUNTRY_CODE, MyGamesBillingActivity.EXTRA_MARKET_PURCHASE_TOKEN,
    };

    private UrlBuilder() {
    }

    @NonNull
    static String build(@NonNull Bundle data) {
        // A missing market URL starts from an empty string, which gives a URL made of query
        // parameters alone.
        Uri.Builder url = Uri.parse(data.getString(MyGamesBillingActivity.EXTRA_MARKET_URL, "")).buildUpon();
        for (String key : KEYS) {
            String value = data.getString(key);
            // Null and empty values are left out rather than sent as empty parameters.
            if (value != null && !value.isEmpty()) {
                url.appendQueryParameter(key, value);
            }
        }
        // This parameter is always appended, and a bundle without this int gives 0.
        url.appendQueryParameter(MyGamesBillingActivity.EXTRA_WEB_VIEW, String.valueOf(data.getInt(MyGamesBillingActivity.EXTRA_WEB_VIEW)));
        Object redirect = data.get(MyGamesBillingActivity.EXTRA_REDIRECT_URI);
        // Only a String value is used, so a missing or differently typed value adds no
        // redirectUri.
        if (redirect instanceof String) {
            url.appendQueryParameter("redirectUri", (String) redirect);
        }
        return url.build().toString();
    }
}
