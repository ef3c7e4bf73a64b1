/*
 * Defines the public surface of the MyGames billing client: launching a purchase, querying
 * products, and connecting or disconnecting. It also has a builder that assembles
 * BillingClientImpl, the implementation it returns. The builder gathers a RestClient, an MRGSHost
 * and a result listener through chained setters. build() rejects any missing piece with an
 * IllegalArgumentException before construction.
 */
package games.my.mrgs.billing.internal.mygames;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import games.my.mrgs.billing.internal.BillingResultCallback;
import games.my.mrgs.billing.internal.PurchaseParams;
import games.my.mrgs.billing.internal.QueryCallback;
import games.my.mrgs.billing.internal.QueryParams;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.api.RestClient;

@SuppressWarnings("unused")
public abstract class BillingClient2 {

    public abstract void launchPurchase(@NonNull Activity activity, @NonNull PurchaseParams request);

    public abstract void queryProducts(@NonNull QueryParams query, @NonNull QueryCallback callback);

    @UiThread
    public abstract void disconnect();

    @UiThread
    public abstract void connect();

    /**
     * This is the only way to get a Builder, since its constructor is private.
     */
    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    /**
     * The setters do not validate, so nulls are caught only in build(). It checks the context,
     * rest client, host and listener in that order and reports the first one missing.
     */
    @SuppressWarnings({"unused"})
    public static class Builder {

        private final Context context;
        private RestClient restClient;
        private MRGSHost host;
        private BillingResultCallback listener;

        private Builder(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        @UiThread
        public Builder setRestClient(@NonNull RestClient restClient) {
            this.restClient = restClient;
            return this;
        }

        @NonNull
        @UiThread
        public Builder setHost(@NonNull MRGSHost host) {
            this.host = host;
            return this;
        }

        @NonNull
        @UiThread
        public Builder setListener(@NonNull BillingResultCallback listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        @UiThread
        public BillingClient2 build() {
            // The context is set only by newBuilder, so this fails only if null was passed there.
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null.");
            }

            if (restClient == null) {
                throw new IllegalArgumentException("RestClient cannot be null.");
            }

            if (host == null) {
                throw new IllegalArgumentException("MRGSHost cannot be null.");
            }

            if (listener == null) {
                throw new IllegalArgumentException("OnPurchasesUpdatedListener cannot be null.");
            }

            return new BillingClientImpl(context, restClient, host, listener);
        }
    }
}
