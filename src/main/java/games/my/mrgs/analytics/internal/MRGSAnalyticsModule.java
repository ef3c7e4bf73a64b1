/*
 * Plugs the analytics singleton into the service's module lifecycle and exposes it through
 * AppsFlyerProvider. init starts AnalyticsImpl and, only when that succeeds, registers transfer
 * delegates that turn server replies into purchase events and count sessions. All other calls
 * (metrics, ad revenue, lifecycle, user id) go straight to the MRGSAnalytics singleton, cast to
 * AnalyticsImpl and its AppsFlyerImpl. Metrics are gated by the forward-metrics flag, and ad
 * revenue by the latest remote config.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Has no fields of its own; every method works through the MRGSAnalytics singleton.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MRGSAnalyticsModule extends MRGSLifecycleModule implements AppsFlyerProvider {

    /**
     * Read again on each call, so the next metric sees any change to the tracker's flag.
     */
    private boolean isForwardMetricsEnabled() {
        final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
        return ((AppsFlyerImpl) ((AnalyticsImpl) analytics).getAppsFlyer()).isForwardMetricsEnabled();
    }

    /**
     * Shared by both dispatch overloads, which check the forward-metrics flag before calling it.
     */
    private void processMetricAction(@NonNull MRGSMap metricParams) {
        final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
        final Integer metricId = (Integer) metricParams.get("metricId");
        // A negative metricId drops the metric. A numeric id wins over metricCode, so a map with
        // metricId 5 is sent under the name "5".
        if (metricId != null && metricId < 0) {
            return;
        }

        String metricName = null;
        if (metricId != null) {
            metricName = String.valueOf(metricId);
        }
        if (metricName == null) {
            metricName = (String) metricParams.get("metricCode");
        }
        if (metricName == null) {
            MRGSLog.vp("MRGSAnalytics cannot send addMetric, cause eventName is null");
            return;
        }

        // Each value goes through String.valueOf, so a missing entry is sent as the text "null";
        // level is sent twice, as level and as af_level.
        final Map<String, String> appsFlyerMetricParams = new HashMap<>(4);
        appsFlyerMetricParams.put("value", String.valueOf(metricParams.get("value")));
        appsFlyerMetricParams.put("level", String.valueOf(metricParams.get("level")));
        appsFlyerMetricParams.put("af_level", String.valueOf(metricParams.get("level")));
        appsFlyerMetricParams.put("objectId", String.valueOf(metricParams.get("objectId")));
        analytics.getAppsFlyer().sendEvent(metricName, appsFlyerMetricParams);
    }

    /**
     * Dispatch metric's value to external metric provider
     *
     * @param metricId id of metric
     * @param value    of metric
     * @param level    level of user
     * @param objectId object id
     */
    @Override
    public void dispatchMetricEvent(int metricId, int value, int level, int objectId) {
        // The flag is checked here and not in processMetricAction, so any new caller of that
        // method must test it too.
        if(!isForwardMetricsEnabled()) {
            MRGSLog.d("Forward Metrics is disabled couldn't send metric with id: " + metricId);
            return;
        }
        final MRGSMap metricParams = new MRGSMap();
        metricParams.put("metricId", metricId);
        metricParams.put("value", value);
        metricParams.put("level", level);
        metricParams.put("objectId", objectId);

        processMetricAction(metricParams);
    }

    /**
     * Dispatch metric's value to external metric provider
     *
     * @param metricCode code of metric
     * @param value      value of metric
     * @param level      level of user
     * @param objectId   object id
     */
    @Override
    public void dispatchMetricEvent(String metricCode, int value, int level, int objectId) {
        if(!isForwardMetricsEnabled()) {
            MRGSLog.d("Forward Metrics is disabled couldn't send metric with metric code: " + metricCode);
            return;
        }
        final MRGSMap metricParams = new MRGSMap();
        metricParams.put("metricCode", metricCode);
        metricParams.put("value", value);
        metricParams.put("level", level);
        metricParams.put("objectId", objectId);
        processMetricAction(metricParams);
    }

    @NonNull
    @Override
    public String getAppsFlyerId() {
        final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
        return ((AppsFlyerImpl) ((AnalyticsImpl) analytics).getAppsFlyer()).getAppsFlyerId();
    }

    @Override
    public String getBuild() {
        // Build and version are fixed strings; getVersionString joins them with a colon.
        return String.valueOf(11435);
    }

    @Override
    public String getName() {
        return MRGSModules.ANALYTICS.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.35.1-alpha01";
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    /**
     * Returns whether analytics came up. When AnalyticsImpl.init fails, the service sees false and
     * no delegate is registered.
     */
    @Override
    public boolean init(@NonNull MRGService service, @NonNull MRGServiceParams params,
                        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> m,
                        @NonNull Map<String, JSONObject> jsonModuleParams) {
        // The diagnostic record is filled in as init goes on: first the params, then the enabled
        // flag, then each forwarding feature that turns on.
        final AnalyticsDiagnostic result = MRGSIntegrationCheck.getDiagnosticInfo(AnalyticsDiagnostic.class);

        final MRGSAppsFlyerParams afParams = AppsFlyerUtils.findParams(m, jsonModuleParams);
        result.setParams(afParams);
        final MRGServiceImpl mrgService = (MRGServiceImpl) service;
        final Context context = mrgService.getContext();

        final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
        final boolean enabled = ((AnalyticsImpl) analytics).init(context, params, afParams);
        result.setEnabled(enabled);

        final AppsFlyerImpl appsFlyer = (AppsFlyerImpl) ((AnalyticsImpl) analytics).getAppsFlyer();
        // Receipt and payment replies become events only when payment forwarding is on. Each
        // delegate is keyed by the transfer name whose results it receives.
        if (enabled && appsFlyer.isForwardPaymentsEnabled()) {
            result.forwardPaymentsEnabled();
            mrgService.registerTransferManagerDelegate("BankCheckReceipt", new BillingCheckHandler());
            //add google payments
            mrgService.registerTransferManagerDelegate("payments_android_add", new PaymentCheckHandler("google"));
            //add catappult payments
            mrgService.registerTransferManagerDelegate("payments_catappult_add", new PaymentCheckHandler("catappult"));
        }
        if (enabled && isForwardMetricsEnabled()) {
            result.forwardMetricsEnabled();
        }
        // The online listener fires on both success and failure of the "online" transfer, so a
        // session is counted either way.
        if (enabled) {
            mrgService.registerTransferManagerDelegate("online", new OnlineActionListener() {

                @Override
                public void onOnline() {
                    ((AnalyticsImpl) MRGSAnalytics.getInstance()).trackTotalSession();
                }
            });
        }

        return enabled;
    }

    @Override
    public void logAdRevenue(
        @NonNull String monetizationNetwork,
        @NonNull String mediationNetwork,
        @NonNull String eventRevenueCurrency,
        double eventRevenue,
        @Nullable Map<String, String> additionalParams) {
        // With no remote config yet, or with reporting off in it, the ad revenue is dropped rather
        // than held back.
        final MRGSConfig config = MRGSRemoteConfig.getInstance().getLatestConfig();
        if (config != null) {
            final boolean isSendableAdRevenue = config.isAfAdRevenueReportingEnabled();
            if (isSendableAdRevenue) {
                AppsFlyerAdRevenue.INSTANCE.logAdRevenue(monetizationNetwork, mediationNetwork, eventRevenueCurrency,
                    eventRevenue, additionalParams);
            }
        }
    }

    /**
     * onAppStart starts analytics with the given activity, while onStart below counts a session on
     * each activity start.
     */
    @Override
    public void onAppStart(@NonNull Activity activity) {
        ((AnalyticsImpl) MRGSAnalytics.getInstance()).start(activity);
    }

    @Override
    public void onStart(@NonNull Activity activity) {
        ((AnalyticsImpl) MRGSAnalytics.getInstance()).trackTotalSession();
    }

    @Override
    public void setCustomerUserId(@NonNull String userId) {
        final MRGSAnalytics analytics = MRGSAnalytics.getInstance();
        ((AppsFlyerImpl) ((AnalyticsImpl) analytics).getAppsFlyer()).setCustomerUserId(userId);
    }
}
