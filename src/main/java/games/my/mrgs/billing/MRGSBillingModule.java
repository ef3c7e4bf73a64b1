/*
 * Sets up billing when the service starts. On init it registers itself as the handler for the
 * BankCheckReceipt transfer, installs the MyGames billing implementation, and chooses which
 * billing the shared MRGSBilling wrapper forwards to. Server replies for receipt checks come back
 * through uploadFinished or uploadFailed, which turn them into requestSuccess or requestFail calls
 * on that wrapper with a numeric code. onStart passes the activity start on to the wrapper, and
 * the integration check hook marks each check request as using this bank.
 */
package games.my.mrgs.billing;

import android.app.Activity;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.billing.internal.BillingDiagnostic;
import games.my.mrgs.billing.internal.MRGSPayLog;
import games.my.mrgs.billing.internal.ValidationResultV2;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.CoreDiagnostic;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Map;

import org.json.JSONObject;

final class MRGSBillingModule extends MRGSLifecycleModule implements MRGSTransferManager.MRGSTransferManagerDelegate, OnIntegrationInterceptor {

    private static final String USING_BANK_KEY = "is_using_mrgs_bank";

    /**
     * Must run before the substitution check in init, because the my-games substitution points the
     * wrapper at the shared MRGSMyGamesBilling instance, which by then forwards to a real
     * implementation. The cast holds because getInstance only ever creates a DelegatingBilling.
     */
    private void installMyGamesBilling() {
        DelegatingBilling delegatingBilling = (DelegatingBilling) MRGSMyGamesBilling.getInstance();
        delegatingBilling.setBase(new MyGamesBillingImpl());
    }

    @Override
    public String getBuild() {
        return "11435";
    }

    @Override
    public String getName() {
        return MRGSModules.BILLING.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.35.1-alpha01";
    }

    @Override
    public boolean init(@NonNull MRGService service,
                        @NonNull MRGServiceParams serviceParams,
                        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                        @NonNull Map<String, JSONObject> providerParams) throws ClassNotFoundException {
        // The returned billing diagnostic is not kept.
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class);

        CoreDiagnostic coreDiagnostic = MRGSIntegrationCheck.getDiagnosticInfo(CoreDiagnostic.class);
        coreDiagnostic.billingEnabled();

        final MRGServiceImpl serviceImpl = (MRGServiceImpl) service;
        // The module itself implements the transfer delegate, so replies for this transfer name
        // arrive in uploadFinished and uploadFailed.
        serviceImpl.registerTransferManagerDelegate("BankCheckReceipt", this);

        installMyGamesBilling();

        BillingWrapper productionBilling = (BillingWrapper) MRGSBilling.getInstance();

        // Three cases: a substitution equal to my-games makes the wrapper use MyGames billing; any
        // other non-empty substitution leaves the wrapper unchanged; an empty one builds a store
        // billing from the factory unless the wrapper already reports itself initialised.
        if (MRGSStringUtils.isNotEmpty(serviceParams.getBillingSubstitution())) {
            if (serviceParams.getBillingSubstitution().equals(MRGSMyGamesBilling.BILLING_MY_GAMES)) {
                MRGSLog.d("MRGSBilling: Use MRGSMyGames billing as default.");
                productionBilling.setBase(MRGSMyGamesBilling.getInstance());
            }
        } else {
            final boolean isInitialized = productionBilling.isInitialised();
            if (!isInitialized) {
                MRGSLog.d("MRGSBilling: use default billing behaviour.");
                MRGSBilling realBilling = BillingFactory.create(serviceImpl.getContext(),
                        serviceParams, SamsungBillingHelper.resolveParams(moduleParams, providerParams));
                productionBilling.setBase(realBilling);
                // Only this path starts a connection; the substitution path starts none.
                productionBilling.startConnection();
            } else {
                MRGSLog.d("MRGSBilling: already have an initialized billing: " + productionBilling.getBillingName());
            }
        }

        // Returns true on every path, including when an unrecognised substitution is ignored.
        return true;
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onIntegrationResult(@NonNull CheckIntegrationResult result) {
        //nop
    }

    @Override
    public void onInterceptRequest(@NonNull CheckIntegrationRequest request) {
        request.addPostParam(USING_BANK_KEY, 1);
    }

    @Override
    public void onStart(@NonNull Activity activity) {
        BillingWrapper productionBilling = (BillingWrapper) MRGSBilling.getInstance();
        productionBilling.onStart();
    }

    @Override
    public void uploadFailed(MRGSMap sendingParams, String error, MRGSMap extendedInfo) {
        MRGSLog.error("MRGSBillingModule uploadFailed error = " + error);
        // Walks sendingParams, then params, then GET, then action, and returns silently if any
        // level is missing, so the wrapper hears nothing in that case. Otherwise the action goes
        // into the message: action check with error timeout gives "[NetProblem] check - timeout",
        // and a null error becomes "unknown". The failure uses code 6 and has no payment id.
        if (sendingParams == null) return;
        MRGSMap params = (MRGSMap) sendingParams.valueForKey("params");
        if (params == null) return;
        MRGSMap login_params = (MRGSMap) params.valueForKey("GET");
        if (login_params == null) return;
        String action = (String) login_params.valueForKey("action");
        MRGSPayLog.log("uploadFailed", action + " - " + error);

        if (error != null) {
            error = "[NetProblem] " + action + " - " + error;
        } else {
            error = "[NetProblem] " + action + " - unknown";
        }
        BillingWrapper productionBilling = (BillingWrapper) MRGSBilling.getInstance();
        productionBilling.requestFail(6, error, null, extendedInfo);
    }

    @Override
    public void uploadFinished(String data, MRGSMap sendingParams) {

        MRGSLog.d("MRGSBillingModule uploadFinished");

        // Replies that do not parse as a map or lack an action key are ignored without notifying
        // anyone.
        MRGSMap response = MRGSJson.mapWithString(data);
        if (response == null) {
            return;
        }
        if (response.valueForKey("action") == null) {
            return;
        }

        // Sends marked as payment statistics only produce no success or failure report.
        Object paymentStatOnly = sendingParams.getFromPath("SENDING_PARAMS", "PAYMENT_STAT_ONLY");
        if (paymentStatOnly != null && ((Boolean) paymentStatOnly)) {
            return;
        }

        // A server errorText makes the reply a failure with code 5, using the sq value as payment
        // id, or an empty string when sq is absent.
        Object error = response.valueForKey("errorText");
        Object sq = response.valueForKey("sq");
        String paymentId = "";
        if (sq != null) {
            paymentId = sq.toString();
        }
        BillingWrapper productionBilling = (BillingWrapper) MRGSBilling.getInstance();
        if (error != null) {
            productionBilling.requestFail(5, "[SrvAns]" + error.toString(), paymentId, sendingParams);
            return;
        }

        // The full body is parsed again as JSON into a validation result. Any exception thrown
        // while parsing, or from requestSuccess itself, is reported as code 1 with the exception
        // message.
        try {
            JSONObject jsonResponse = new JSONObject(data);
            ValidationResultV2 resultV2 = new ValidationResultV2(jsonResponse, false);
            productionBilling.requestSuccess(resultV2, sendingParams);

        } catch (Exception exception) {
            productionBilling.requestFail(1, exception.getMessage(), paymentId, sendingParams);
        }
    }
}
