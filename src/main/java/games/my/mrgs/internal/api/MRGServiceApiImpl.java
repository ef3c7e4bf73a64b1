/*
 * Turns SDK data into JSON POST requests for the service and hands them to TransferManager instead
 * of sending them itself. Each method builds a payload, gets the URL from the MRGSHost for this
 * appId, wraps the payload as an APPLICATION_JSON body and queues the request. Config and purchase
 * reports go through addRequestToBuffer, events and metrics through addRequestFirst. Events,
 * metrics and purchase requests are marked persistent; config is not. The request-level media type
 * stays at the Builder default, so only the body declares JSON.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSRevenue;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.metrics.MetricEvent;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MRGServiceApiImpl implements MRGServiceApi {
    final String appId;
    final MRGSHost host;

    public MRGServiceApiImpl(@NonNull String appId, @NonNull MRGSHost host) {
        this.appId = appId;
        this.host = host;
    }

    @Override
    public void config(boolean mobTrackingEnabled) {
        // Nothing is queued until getOpenUDID delivers a device id to this callback; any exception
        // while building or queuing is logged and the config request is dropped.
        MRGSDevice.getInstance().getOpenUDID(deviceId -> {
            try {
                JSONObject json = new JSONObject();
                json.put("deviceId", deviceId);
                // Sent as 1 or 0 rather than a JSON boolean.
                json.put("mobTrackingEnabled", mobTrackingEnabled ? 1 : 0);
                json.put("appBuild", MRGSApplication.getInstance().getApplicationBuild());
                json.put("appVersion", MRGSApplication.getInstance().getApplicationVersion());
                json.put("libVersion", "6.35.1-alpha01:11435");
                // putOpt leaves the userId key out entirely when there is no current user id,
                // instead of writing null.
                json.putOpt("userId", MRGSUsers.getInstance().getCurrentUserId());
                TransferManager.addRequestToBuffer(new HttpRequest.Builder()
                        .url(host.getConfig(appId))
                        .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, json.toString()))
                        .build());
            } catch (Exception e) {
                MRGSLog.error("MRGServiceApi#config, exception: " + e);
            }
        });
    }

    @Override
    public void events(@NonNull String endpoint, @NonNull List<JSONObject> events) {
        JSONArray json = new JSONArray();
        // Null entries are skipped, so [null, {...}] yields a one-element array, and a list
        // holding only nulls is treated like an empty one.
        for (JSONObject object: events) {
            if (object != null) {
                json.put(object);
            }
        }
        // An empty result is logged as an error and no request is queued.
        if (json.length() == 0) {
            MRGSLog.error("MRGServiceApi#customLogs, wasn't sent, because events size is 0: ");
            return;
        }
        TransferManager.addRequestFirst(new HttpRequest.Builder()
                .url(host.makeEndpoint(appId, endpoint))
                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, json.toString()))
                .persistent(true)
                .build());
    }

    @Override
    public void metrics(@NonNull List<MetricEvent> events) {
        JSONArray json = new JSONArray();
        // An event whose toJson throws is logged and left out while the rest are still sent, so
        // three events with one failure produce a two-element array.
        for (MetricEvent event: events) {
            try {
                json.put(event.toJson());
            } catch (JSONException e) {
                MRGSLog.error("MRGServiceApi#metrics, exception: " + e);
            }
        }
        if (json.length() > 0) {
            TransferManager.addRequestFirst(new HttpRequest.Builder()
                    .url(host.getMetrics(appId))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, json.toString()))
                    .persistent(true)
                    .build());
        } else {
            MRGSLog.error("MRGServiceApi#metrics, wasn't sent, because events size is 0: ");
        }
    }

    @Override
    public void customPurchaseEvent(@NonNull MRGSRevenue revenue,
                                    @NonNull String operatorUserId,
                                    @NonNull String deviceGuid,
                                    @NonNull String countryIso,
                                    @Nullable String idfa,
                                    @Nullable String idfv,
                                    @Nullable String appsflyerId,
                                    @Nullable String paymentPlatform) {
        // Any JSONException abandons the whole report: its stack trace is printed and nothing is
        // queued.
        try {
            JSONObject data = new JSONObject();
            data.put("transactionId", revenue.getTransactionId());
            // Optional identifiers, the nested user object and the payment platform are added only
            // when MRGSStringUtils.isNotEmpty accepts them, so absent values leave their keys out
            // rather than sending empty strings.
            if (MRGSStringUtils.isNotEmpty(appsflyerId)) {
                data.put("appsflyerId", appsflyerId);
            }

            JSONObject productParams = new JSONObject();
            // With org.json, put with a null value removes the key instead of storing null, so a
            // revenue with no title simply lacks the title field.
            productParams.put("sku", revenue.getProductId());
            productParams.put("price", revenue.getPrice());
            productParams.put("currency", revenue.getPriceCurrency());
            productParams.put("title", revenue.getTitle());
            productParams.put("description", revenue.getDescription());
            data.put("productParams", productParams);

            JSONObject device = new JSONObject();
            device.put("deviceId", deviceGuid);
            device.put("country", countryIso);
            if (MRGSStringUtils.isNotEmpty(idfa)) {
                device.put("idfa", idfa);
            }
            if (MRGSStringUtils.isNotEmpty(idfv)) {
                device.put("idfv", idfv);
            }
            data.put("device", device);

            if (MRGSStringUtils.isNotEmpty(operatorUserId)) {
                JSONObject user = new JSONObject();
                user.put("userId", operatorUserId);
                data.put("user", user);
            }

            if (MRGSStringUtils.isNotEmpty(paymentPlatform)) {
                data.put("paymentPlatform", paymentPlatform);
            }

            TransferManager.addRequestToBuffer(new HttpRequest.Builder()
                    .url(host.paymentsNotify(appId))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, data.toString()))
                    .persistent(true)
                    .build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
