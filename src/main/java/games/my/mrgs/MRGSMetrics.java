package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSAppsflyerMetricsDispatcher;
import games.my.mrgs.internal.MRGSMobTrackingDispatcher;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.integration.CoreDiagnostic;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.metrics.MetricEvent;
import games.my.mrgs.metrics.MetricsCenter;

/**
 * The game's metrics and purchases: metrics go to MetricsCenter, which sends them in batches, and
 * to the modules that track them; purchases go to the server for validation.
 */
public final class MRGSMetrics {

    private MRGSMetrics() {
    }

    public static void addMetric(int metricId, int value, int level, int objectId) {
        MetricsCenter.getInstance().addEvent(MetricEvent.newEvent(metricId)
                .setValue(value).setLevel(level).setObjectId(objectId).build());
        MRGSAppsflyerMetricsDispatcher.dispatchMetricEvent(metricId, value, level, objectId);
        MRGSMobTrackingDispatcher.dispatchMetricEvent(metricId, value, level, objectId);
    }

    /**
     * Reports a purchase made without the SDK's billing: a custom one as a purchase event, a
     * Google one to the payments API, the others as a receipt check.
     */
    public static void addPurchase(@NonNull MRGSPurchaseEvent event) {
        MRGSIntegrationCheck.getDiagnosticInfo(CoreDiagnostic.class).addPurchase();
        if (event instanceof MRGSPurchaseEvent.CustomPurchaseEvent) {
            MetricsCenter.getInstance().addPurchaseEvent(((MRGSPurchaseEvent.CustomPurchaseEvent) event).getRevenue(), null);
        } else if (event instanceof MRGSPurchaseEvent.GooglePurchaseEventV3) {
            TransferManager.addRequestToBuffer(((MRGSPurchaseEvent.GooglePurchaseEventV3) event).toHttpRequest());
        } else {
            MRGSTransferManager.addToSendingBuffer(event.toRequest().build());
        }
    }
}
