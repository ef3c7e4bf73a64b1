/*
 * Builds MRGS URLs from two pieces of mutable state: a site host and an API host, plus an SSL flag
 * that picks the scheme. While the site host equals MRGS_HOST, both hosts come from HostProvider
 * instead of these fields. setHost switches to a custom host, works out a matching API host from
 * it, and turns HostProvider on or off. Each endpoint method adds the scheme and API host in front
 * of a path constant from MRGSDefine, then replaces {app_id} with the given id. A few public pages
 * use the site host instead.
 */
package games.my.mrgs.internal;

import static games.my.mrgs.internal.MRGSDefine.MRGS_API_HOST;
import static games.my.mrgs.internal.MRGSDefine.MRGS_API_PATH;
import static games.my.mrgs.internal.MRGSDefine.MRGS_CHECK_AVAILABLE_REGION;
import static games.my.mrgs.internal.MRGSDefine.MRGS_CHECK_PROMO_CODE;
import static games.my.mrgs.internal.MRGSDefine.MRGS_CONFIG_PATH;
import static games.my.mrgs.internal.MRGSDefine.MRGS_EMAIL_CHECK_PATH;
import static games.my.mrgs.internal.MRGSDefine.MRGS_EMAIL_CREATE_PATH;
import static games.my.mrgs.internal.MRGSDefine.MRGS_HOST;
import static games.my.mrgs.internal.MRGSDefine.MRGS_METRICS_PATH;
import static games.my.mrgs.internal.MRGSDefine.MRGS_MY_GAMES_PRODUCTS_PATH;
import static games.my.mrgs.internal.MRGSDefine.MRGS_OAUTH_API;
import static games.my.mrgs.internal.MRGSDefine.MRGS_PAYMENTS_CATAPPULT;
import static games.my.mrgs.internal.MRGSDefine.MRGS_PAYMENTS_GOOGLE;
import static games.my.mrgs.internal.MRGSDefine.MRGS_PAYMENTS_GOOGLE_PURCHASE;
import static games.my.mrgs.internal.MRGSDefine.MRGS_PAYMENTS_NOTIFY;
import static games.my.mrgs.internal.MRGSDefine.MRGS_PAYMENTS_PAYLOAD_SAVE;
import static games.my.mrgs.internal.MRGSDefine.MRGS_PAYMENTS_PLUTUS_CHECK;
import static games.my.mrgs.internal.MRGSDefine.MRGS_PRODUCTS_PATH;
import static games.my.mrgs.internal.MRGSDefine.MRGS_PUB_COMPLIANCE_INFO_API;
import static games.my.mrgs.internal.MRGSDefine.MRGS_SUPPOR_CANCEL_PROFILE_DELETION;
import static games.my.mrgs.internal.MRGSDefine.MRGS_SUPPOR_DELETE_PROFILE;
import static games.my.mrgs.internal.MRGSDefine.PLACEHOLDER_APP_ID;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.utils.MRGSStringUtils;

final class MRGSHostImpl implements MRGSHost {
    /**
     * Stored without a scheme and with a trailing slash. While it equals MRGS_HOST, getHost
     * ignores it and asks HostProvider.
     */
    private String _host = MRGS_HOST;
    /**
     * Stored without a trailing slash as a rule, though a custom host given with one keeps it.
     * getApiHost removes it when reading.
     */
    private String apiHost = MRGS_API_HOST;
    private boolean _useSSL = true;

    MRGSHostImpl() {
    }

    public String getMRGSHost() {
        return getScheme() + this.getHost();
    }

    private String getMRGSApiHost() {
        // getApiHost has already removed any trailing slash, so exactly one "/" separates the host
        // from the path.
        return getScheme() + this.getApiHost() + "/";
    }

    @NonNull
    public String getScheme() {
        return this._useSSL ? "https://" : MRGSDefine.SCHEME;
    }

    public boolean isSSL() {
        return this._useSSL;
    }

    public String getAPI() {
        return this.getMRGSHost() + this.getPubApi();
    }

    public String getSSLAPI() {
        return this.getSSLMRGSHost() + this.getPubApi();
    }

    public String getPubApi() {
        return "pub/api.php";
    }

    public String getSSLMRGSHost() {
        // Always uses https, whatever _useSSL says. The GDPR and legal-document links built on it
        // therefore ignore setUseSSL.
        return "https://" + this.getHost();
    }

    public String getGDPR() {
        return this.getSSLMRGSHost() + this.getGDPRAPI();
    }

    public String getGDPRAPI() {
        return "pub/gdpr.php";
    }

    public String getGEO() {
        // Unlike getGDPR, this follows the current scheme through getMRGSHost.
        return this.getMRGSHost() + this.getGEOAPI();
    }

    public String getGEOAPI() {
        return "country2";
    }

    @Override
    public String getGdprTermsLink() {
        return this.getSSLMRGSHost() + "pub/terms.php?lang=";
    }

    @Override
    public String getGdprPrivacyLink() {
        return this.getSSLMRGSHost() + "pub/privacy.php?lang=";
    }

    @Override
    public String getApiHost() {
        // The default host defers to HostProvider; a custom host uses the apiHost that setHost
        // worked out.
        String host = isUsingDefaultHost() ?
                HostProvider.getInstance().getCurrentApiHost() :
                this.apiHost;
        // Removes one trailing slash so getMRGSApiHost can add its own without doubling it.
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    public void setHost(@Nullable String host) {
        Log.d("MRGService", "#setHost: " + host);

        // first of all check, is host not a new host
        if (this.getHost().equals(host)) {
            Log.d("MRGService", "setting host was skipped, cause: there's no changes");
            return;
        }
        // then check if host is empty
        if (MRGSStringUtils.isEmpty(host)) {
            Log.d("MRGService", "reset to default host");
            this._host = "mrgs.my.games/";
            this.apiHost = "mrgs-api.my.games";

            HostProvider.getInstance().enable();
            return;
        }
        StringBuilder buffer = new StringBuilder(host);

        // if we are here that means host is fine and can be used
        if (host.startsWith("https://")) {
            // remove if (starts from "https://"
            buffer.delete(0, "https://".length());

        } else if (host.startsWith("http://")) {
            // remove if (starts from "http://"
            buffer.delete(0, "http://".length());

        }
        this._host = buffer.toString();
        // Adds the slash that isUsingDefaultHost and the URL builders expect.
        if (!this._host.endsWith("/")) {
            this._host += "/";
        }
        Log.d("MRGService", "custom host was setup " + this._host);
        // Both indices come from _host, but they also hold in buffer, because _host is buffer with
        // at most one "/" added at the end.
        int inx = this._host.indexOf('.');
        int lastInx = this._host.lastIndexOf('.');
        if (inx == -1 || inx == lastInx) {
            // there's no dot or only a single one
            this.apiHost = buffer.toString();
        } else {
            // subdomain found, we need to setup api host depends on custom host
            this.apiHost = buffer.insert(inx, "-api").toString();
        }
        Log.d("MRGService", "custom host was setup " + this.apiHost);
        // A custom value that normalizes to the default host enables HostProvider, because
        // isUsingDefaultHost compares the normalized _host.
        if (!isUsingDefaultHost()) {
            Log.d("MRGService", "Disable host provider, cause: used custom host.");
            HostProvider.getInstance().disable();
        } else {
            HostProvider.getInstance().enable();
        }
    }

    public String getHost() {
        // A custom host is returned exactly as setHost stored it.
        if (!isUsingDefaultHost()) {
            return this._host;
        }
        final String host = HostProvider.getInstance().getCurrentHost();
        // Makes the HostProvider result follow the same trailing-slash form as _host.
        if (host.endsWith("/")) {
            return host;
        } else {
            return host + "/";
        }
    }

    @Override
    public boolean isUsingDefaultHost() {
        // An exact string match. If setHost normalises a value to MRGS_HOST, the default path with
        // HostProvider comes back.
        return MRGS_HOST.equals(this._host);
    }

    public void setUseSSL(boolean useSSL) {
        this._useSSL = useSSL;
    }

    @Override
    public String makeEndpoint(@NonNull String appId, String path) throws IllegalArgumentException {
        // A null path gives the base URL for the app id prefix.
        if (path == null) {
            path = "";
        }
        //Private api path contains some "/"
        String apiPath = (MRGS_API_PATH + path).replaceAll("/+", "/");
        return (this.getMRGSApiHost() + apiPath).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    public String getConfig(@NonNull String appId) {
        // The endpoint builders below all work the same way: scheme plus API host plus "/", then
        // the MRGSDefine path, then every {app_id} replaced with appId.
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_CONFIG_PATH).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    public String getMetrics(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_METRICS_PATH).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    public String products(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_PRODUCTS_PATH).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    public String paymentsGoogle(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_PAYMENTS_GOOGLE).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    public String paymentsCatappult(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_PAYMENTS_CATAPPULT).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    public String paymentSavePayload(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_PAYMENTS_PAYLOAD_SAVE).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    public String paymentsPlutusCheck(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_PAYMENTS_PLUTUS_CHECK).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    public String getOauth() {
        // OAuth uses the site host, not the API host, and has no app id.
        return getMRGSHost() + MRGS_OAUTH_API;
    }

    @Override
    public String checkEmail(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_EMAIL_CHECK_PATH).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    public String createEmail(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_EMAIL_CREATE_PATH).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    @NonNull
    public String validateGooglePurchase(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_PAYMENTS_GOOGLE_PURCHASE).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    public String mygamesProducts(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_MY_GAMES_PRODUCTS_PATH).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    public String paymentsNotify(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_PAYMENTS_NOTIFY).replace(PLACEHOLDER_APP_ID, appId);
    }

    @NonNull
    @Override
    public String checkPromoCode(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_CHECK_PROMO_CODE).replace(PLACEHOLDER_APP_ID, appId);
    }

    @NonNull
    @Override
    public String availablePaymentRegion(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_CHECK_AVAILABLE_REGION).replace(PLACEHOLDER_APP_ID, appId);
    }

    @NonNull
    @Override
    public String complianceInfo(@NonNull String appId) {
        StringBuilder builder = new StringBuilder();
        // The app id goes into a query string, not into the path. This URL uses the site host and
        // scheme.
        builder.append("?appId=").append(appId);
        return MRGSHostImpl.this.getMRGSHost() + MRGS_PUB_COMPLIANCE_INFO_API + builder.toString();
    }

    @Override
    public String deleteProfile(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_SUPPOR_DELETE_PROFILE).replace(PLACEHOLDER_APP_ID, appId);
    }

    @Override
    public String cancelProfileDeletion(@NonNull String appId) {
        return (MRGSHostImpl.this.getMRGSApiHost() + MRGS_SUPPOR_CANCEL_PROFILE_DELETION).replace(PLACEHOLDER_APP_ID, appId);
    }
}
