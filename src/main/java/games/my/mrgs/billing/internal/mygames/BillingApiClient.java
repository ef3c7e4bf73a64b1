/*
 * Runs the MyGames billing HTTP calls on a small thread pool: a product query, a purchase check
 * and a payment-region lookup. Each call builds a JSON body, posts it through the shared
 * RestClient to a URL produced by MRGSHost, and reports back through a callback. Product queries
 * are parsed here and delivered on the main thread through the handler. Success carries code 0;
 * any failure carries code 6 with the error text. Purchase checks and region lookups pass a result
 * or a throwable straight to a BiConsumer, without posting to the main thread.
 */
package games.my.mrgs.billing.internal.mygames;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.internal.QueryCallback;
import games.my.mrgs.billing.internal.QueryParams;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Of its entry points, only requestRegionAvailability comes from MyGamesBillingApi; queryProducts
 * is reached from BillingClientImpl.
 */
final class BillingApiClient implements MyGamesBillingApi {

    private final RestClient restClient;
    private final MRGSHost host;
    /**
     * Bound to the main looper so product results reach QueryCallback on the UI thread, even
     * though the HTTP work ran elsewhere.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every entry point submits its blocking network work here, so callers never wait on HTTP; at
     * most three requests run at once.
     */
    private final Executor executor = Executors.newFixedThreadPool(3);

    BillingApiClient(@NonNull RestClient restClient, MRGSHost host) {
        this.restClient = restClient;
        this.host = host;
    }

    /**
     * Runs on a pool thread and blocks on the HTTP call. A JSON error, a non-successful status, an
     * empty body or a missing key each throws, and the catch block turns it into the error result.
     * The callback is therefore posted once on either path.
     */
    private void fetchProducts(QueryParams query, QueryCallback callback) {
        try {
            // Every SKU from the query goes into productIds; an empty SKU list still sends an
            // empty array.
            JSONArray productIds = new JSONArray();
            for (String item : query.getSkus()) {
                productIds.put(item);
            }

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("productIds", productIds);
            // putOpt skips a null value, so a missing application version leaves the key out.
            jsonBody.putOpt("appVersion", MRGSApplication.getInstance().getApplicationVersion());
            // Each optional query value below is added only when non-empty, so an absent value
            // omits its key instead of sending an empty string.
            if (MRGSStringUtils.isNotEmpty(query.getUserId())) {
                jsonBody.putOpt("host", query.getUserId());
            }
            if (MRGSStringUtils.isNotEmpty(query.getTransactionReceipt())) {
                jsonBody.putOpt("storeCountryCode", query.getTransactionReceipt());
            }
            if (MRGSStringUtils.isNotEmpty(query.getDeveloperPayload())) {
                jsonBody.putOpt("cookie", query.getDeveloperPayload());
            }
            if (MRGSStringUtils.isNotEmpty(query.getTransactionId())) {
                jsonBody.put("deviceId", query.getTransactionId());
            }
            if (MRGSStringUtils.isNotEmpty(query.getReceiptSignature())) {
                jsonBody.put("userId", query.getReceiptSignature());
            }

            HttpRequest request = new HttpRequest.Builder()
                    .url(host.mygamesProducts(query.getApplicationId()))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, jsonBody.toString()))
                    .build();

            // execute() blocks this pool thread until the response arrives.
            HttpResponse response = restClient.newCall(request).execute();
            // The status code and message become the text of the code 6 error delivered to the
            // callback.
            if (!response.isSuccessful()) {
                throw new IllegalArgumentException("Http request failed, code: " + response.code() + " message: " + response.message());
            }

            String data = response.body();
            if (MRGSStringUtils.isEmpty(data)) {
                throw new IllegalArgumentException("Http body is empty");
            }

            // The expected shape is {"response":{"products":[...],"windowTitle":...}}. Each
            // missing level throws, and a body that is not JSON makes the constructor throw; all
            // of these land in the catch.
            JSONObject jsonResponse = new JSONObject(data);
            if (!jsonResponse.has("response")) {
                throw new IllegalArgumentException("Response is null");
            }

            JSONObject jsonResponseData = jsonResponse.getJSONObject("response");
            if (!jsonResponseData.has("products")) {
                throw new IllegalArgumentException("Products is null");
            }

            JSONArray productsJsonArray = jsonResponseData.getJSONArray("products");
            List<GamesProduct> products = new ArrayList<>(productsJsonArray.length());
            for (int i = 0; i < productsJsonArray.length(); i++) {
                // Each array element is read as a string and handed to GamesProduct to parse.
                products.add(new GamesProduct(productsJsonArray.getString(i)));
            }

            // optString yields an empty string when windowTitle is absent, so this key is
            // optional, unlike response and products.
            String windowTitle = jsonResponseData.optString("windowTitle");

            MygamesProductRequest productRequest = MygamesProductRequest.builder()
                    .message("OK")
                    .code(0)
                    .build();

            // Posting to the main-looper handler moves delivery to the UI thread.
            handler.post(() -> deliverProducts(callback, productRequest, windowTitle, products));
        } catch (Throwable t) {
            // Catching Throwable also covers Errors; a throwable without a message still yields
            // non-null text.
            String message = t.getMessage() != null ? t.getMessage() : "Unknown error";
            // All failures share code 6, so only the message tells them apart.
            MygamesProductRequest errorRequest = MygamesProductRequest.builder()
                    .message(message)
                    .code(6)
                    .build();
            handler.post(() -> deliverError(callback, errorRequest));
        }
    }

    /**
     * Only starts the device-ID lookup on the pool thread. The region request itself is sent from
     * inside getOpenUDID's callback, on whichever thread runs that callback.
     */
    private void fetchRegionWithDeviceId(String customStoreCountryCode, String geoIpCountryCode, BiConsumer consumer) {
        MRGSDevice.getInstance().getOpenUDID(deviceId -> requestPaymentRegionWithDevice(customStoreCountryCode, geoIpCountryCode, consumer, deviceId));
    }

    /**
     * The first argument becomes marketPurchaseToken in the body, and the second builds the check
     * URL. On success the consumer gets the response's paymentId and a null error. Any failure,
     * including a null or non-JSON body or a missing response or paymentId key, gives it null and
     * the throwable. The consumer runs on this pool thread.
     */
    @SuppressWarnings("ConstantConditions")
    private void checkPurchase(String paymentId, String mygamesAuthToken, BiConsumer consumer) {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("marketPurchaseToken", paymentId);

            HttpRequest request = new HttpRequest.Builder()
                    .url(host.paymentsPlutusCheck(mygamesAuthToken))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, jsonBody.toString()))
                    .build();

            HttpResponse response = restClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IllegalArgumentException("Http request failed, code: " + response.code() + " message: " + response.message());
            }

            JSONObject json = new JSONObject(response.body()).getJSONObject("response");

            consumer.accept(json.getString("paymentId"), null);
        } catch (Throwable throwable) {
            consumer.accept(null, throwable);
        }
    }

    /**
     * Returns at once; the result arrives later on the main thread through callback.
     */
    void queryProducts(@NonNull QueryParams query, @NonNull QueryCallback callback) {
        executor.execute(() -> fetchProducts(query, callback));
    }

    void checkPlutusPurchase(@NonNull String appId, @NonNull String marketPurchaseToken, @NonNull BiConsumer<String, Throwable> consumer) {
        // The token goes to checkPurchase's first parameter, and appId to its second, which builds
        // the check URL.
        executor.execute(() -> checkPurchase(marketPurchaseToken, appId, consumer));
    }

    private static void deliverProducts(QueryCallback callback, MygamesProductRequest result, String windowTitle, List<GamesProduct> products) {
        callback.onResult(result, windowTitle, products);
    }

    /**
     * On the error path the title and product list are null, so callbacks must handle nulls
     * whenever the code is non-zero.
     */
    private static void deliverError(QueryCallback callback, MygamesProductRequest result) {
        callback.onResult(result, null, null);
    }

    @Override
    public void requestRegionAvailability(@Nullable String storeCountryCode, @Nullable String customStoreCountryCode, @NonNull BiConsumer<HttpResponse, Throwable> consumer) {
        // customStoreCountryCode is passed on in the geoIpCountryCode position and is sent under
        // the JSON key customStoreCountryCode.
        requestPaymentRegion(storeCountryCode, customStoreCountryCode, consumer);
    }

    /**
     * Asynchronous; the consumer is called later and is never posted to the main handler.
     */
    void requestPaymentRegion(@Nullable String storeCountryCode, @Nullable String geoIpCountryCode, @NonNull BiConsumer<HttpResponse, Throwable> consumer) {
        executor.execute(() -> fetchRegionWithDeviceId(storeCountryCode, geoIpCountryCode, consumer));
    }

    /**
     * Only platform is always sent. User, device ID, country, version and both country codes are
     * added only when non-empty, so an unknown value drops its key.
     */
    private void requestPaymentRegionWithDevice(String storeCountryCode, String geoIpCountryCode, BiConsumer consumer, String deviceId) {
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("platform", "Android");

            String userId = MRGSUsers.getInstance().getCurrentUserId();
            if (MRGSStringUtils.isNotEmpty(userId)) {
                jsonBody.put("userId", userId);
            }

            if (MRGSStringUtils.isNotEmpty(deviceId)) {
                jsonBody.put("deviceId", deviceId);
            }

            String country = MRGSDevice.getInstance().getCountry();
            if (MRGSStringUtils.isNotEmpty(country)) {
                jsonBody.put("country", country);
            }

            String appVersion = MRGSApplication.getInstance().getApplicationVersion();
            if (MRGSStringUtils.isNotEmpty(appVersion)) {
                jsonBody.put("appVersion", appVersion);
            }

            if (MRGSStringUtils.isNotEmpty(storeCountryCode)) {
                jsonBody.put("storeCountryCode", storeCountryCode);
            }
            if (MRGSStringUtils.isNotEmpty(geoIpCountryCode)) {
                jsonBody.put("customStoreCountryCode", geoIpCountryCode);
            }

            // The app ID comes from the global MRGSApplication rather than a parameter, and it
            // selects the region URL.
            String appId = MRGSApplication.getInstance().getAppId();

            HttpRequest request = new HttpRequest.Builder()
                    .url(host.availablePaymentRegion(appId))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, jsonBody.toString()))
                    .build();

            // The status is not checked here. Any HTTP response, including an error status,
            // reaches the consumer with a null throwable; only exceptions take the error path.
            HttpResponse response = restClient.newCall(request).execute();
            consumer.accept(response, null);
        } catch (Throwable th) {
            consumer.accept(null, th);
        }
    }
}
