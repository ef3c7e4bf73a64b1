/*
 * Declares the contract for working out MRGS server URLs. It covers the scheme choice, switching
 * between the default and a custom host, and builders that turn an application id into a full
 * endpoint URL. Callers set the host and SSL mode first, and every later URL getter reflects those
 * settings.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface MRGSHost {
    String getMRGSHost();

    String getAPI();

    String getSSLAPI();

    @NonNull
    String getScheme();

    String getGDPR();

    String getSSLMRGSHost();

    boolean isSSL();

    String getGEO();

    String getGdprTermsLink();

    String getGdprPrivacyLink();

    String getApiHost();

    /**
     * A null or empty value returns to the default host; any other value becomes a custom host.
     */
    void setHost(@Nullable String host);

    String getHost();

    boolean isUsingDefaultHost();

    /**
     * Changes the scheme for URLs built afterwards. URLs that callers already hold are not
     * updated.
     */
    void setUseSSL(boolean ssl);

    /**
     * Joins the API host with a caller-supplied path under the app-id prefix.
     */
    String makeEndpoint(@NonNull String appId, String path);

    String getConfig(@NonNull String appId);

    String getMetrics(@NonNull String appId);

    String products(@NonNull String appId);

    String paymentsGoogle(@NonNull String appId);

    String paymentsCatappult(@NonNull String appId);

    String paymentSavePayload(@NonNull String appId);

    String paymentsPlutusCheck(@NonNull String appId);

    String getOauth();

    String checkEmail(@NonNull String appId);

    String createEmail(@NonNull String appId);

    @NonNull
    String validateGooglePurchase(@NonNull String appId);

    String mygamesProducts(@NonNull String appId);

    String paymentsNotify(@NonNull String appId);

    @NonNull
    String checkPromoCode(@NonNull String appId);

    @NonNull
    String availablePaymentRegion(@NonNull String appId);

    @NonNull
    String complianceInfo(@NonNull String appId);

    String deleteProfile(@NonNull String appId);

    String cancelProfileDeletion(@NonNull String appId);

}
