/*
 * Sends one GDPR event as a POST request on a background thread and reports the outcome through an
 * optional callback on the UI thread. The event's GET map becomes the query string on the GDPR
 * host URL. Its post map becomes form parameters and its header map becomes request headers. Only
 * a reachable device and a 200 response count as success; no network, a thrown error or any other
 * status all report false.
 */
package games.my.mrgs.gdpr.internal.statistics;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGService;
import games.my.mrgs.gdpr.internal.statistics.events.Event;
import games.my.mrgs.internal.MRGSRestClient;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class EventSender {
    private static final String TAG = "MRGSGDPR.EventSender";

    void sendEvent(@NonNull final Event event, @Nullable final Consumer<Boolean> onServerResponse) {
        ThreadUtils.invokeInBackground(() -> {
            boolean success = false;
            // When the device is unreachable no request is made, but the callback below still gets
            // false.
            if (MRGSDevice.getInstance().getReachability() > 0) {
                try {
                    MRGServiceImpl mrgService = (MRGServiceImpl) MRGService.getInstance();
                    String getParams = MRGS.formatForHTTP(event.getGetParams(), null);
                    String url = mrgService.getHost().getGDPR() + "?" + getParams;
                    HostProvider hostProvider = HostProvider.getInstance();
                    MRGSRestClient client = new MRGSRestClient(url, hostProvider);
                    // The maps are read as raw entries. A non-String key or value throws
                    // ClassCastException, which is caught below and reported as a failure.
                    for (Object param : event.getPostParams().entrySet()) {
                        Map.Entry paramEntry = (Map.Entry) param;
                        client.AddParam((String) paramEntry.getKey(), (String) paramEntry.getValue());
                    }
                    for (Object header : event.getHeaderParams().entrySet()) {
                        Map.Entry headerEntry = (Map.Entry) header;
                        client.AddHeader((String) headerEntry.getKey(), (String) headerEntry.getValue());
                    }
                    client.Execute(MRGSRestClient.RequestMethod.POST);
                    // Only an exact 200 counts; 201 or 204 are reported as failures.
                    success = client.getResponseCode() == 200;
                } catch (Throwable tr) {
                    // Errors are logged and swallowed so the callback can still run with false.
                    Log.e(TAG, "Could not send event, cause: " + tr);
                }
            }
            // Sits outside the try so the offline and error paths also report back.
            onServerResponse(success, onServerResponse);
        });
    }

    private void onServerResponse(boolean success, @Nullable final Consumer<Boolean> onServerResponse) {
        // the callback is delivered on the UI thread
        MRGSThreadUtil.runOnUiThread(() -> {
            if (onServerResponse != null) {
                onServerResponse.accept(success);
            }
        });
    }
}
