/*
 * Keeps referral parameters in the SDK's user defaults as one JSON object under a single key.
 * onReceive parses the "referrer" extra of the broadcast, onVendorReceive stores a lone
 * utm_source, and removeReferralParams overwrites the stored object with a marker. Every save
 * replaces the whole stored object instead of merging with it. After saving, onReceive passes the
 * intent to the mob-tracking dispatcher and, if the service is already initialized, asks it to
 * check the referrer again.
 */
package games.my.mrgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import games.my.mrgs.internal.MRGSMobTrackingDispatcher;
import games.my.mrgs.internal.MRGServiceImpl;

/**
 * Receives the install referrer (a query string such as "utm_source=x&utm_medium=y") and keeps
 * its parameters until the server confirms the Tracking request that carries them.
 */
public class MRGSBroadcastReceiver extends BroadcastReceiver {

    private static final String REFERRAL_PARAMS = "MRGSReferralParams";
    private static final String REMOVED = "_mrgs_removed";

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no "referrer" extra nothing is saved, but the dispatcher and the referrer check
        // below still run.
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            Map<String, String> params = new HashMap<>();
            // For example, "a=1&b" gives a -> "1" and b -> "". A key that appears twice keeps its
            // last value.
            for (String pair : referrer.split("&")) {
                // The limit of 2 keeps any further '=' inside the value: "k=a=b" gives k -> "a=b".
                String[] keyValue = pair.split("=", 2);
                // Pieces with an empty key, such as "=x" or the gap in "a=1&&b=2", are dropped.
                if (keyValue[0].length() > 0) {
                    params.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
                }
            }
            // An empty or all-skipped referrer still saves an empty object, which replaces any
            // parameters kept before.
            saveReferralParams(params);
        }
        MRGSMobTrackingDispatcher.dispatchBroadcastReceiverResult(context, intent);
        if (MRGService.getInstance().isInitialized()) {
            ((MRGServiceImpl) MRGService.getInstance()).checkReferrer();
        }
    }

    /**
     * The source that the vendor app named for this app.
     */
    public static void onVendorReceive(@NonNull Context context, @NonNull String utmSource) {
        Map<String, String> params = new HashMap<>();
        params.put("utm_source", utmSource);
        saveReferralParams(params);
    }

    /**
     * The kept parameters; after removeReferralParams only the "_mrgs_removed" mark.
     */
    @NonNull
    public static Map<String, String> retrieveReferralParams() {
        Map<String, String> params = new HashMap<>();
        String saved = MRGS.getUserDefaults(REFERRAL_PARAMS, null);
        if (saved != null) {
            try {
                // Unreadable JSON is logged and skipped. If reading fails part-way through, the
                // keys read before the failure are kept in the map.
                JSONObject json = new JSONObject(saved);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                MRGSLog.error("MRGSBroadcastReceiver couldn't read the referral params", e);
            }
        }
        return params;
    }

    /**
     * Writes a marker-only map instead of deleting the key, so later reads can tell that the
     * parameters were removed.
     */
    public static void removeReferralParams() {
        Map<String, String> params = new HashMap<>();
        params.put(REMOVED, "1");
        saveReferralParams(params);
    }

    private static void saveReferralParams(@NonNull Map<String, String> params) {
        MRGS.setUserDefaults(REFERRAL_PARAMS, new JSONObject(params).toString());
    }

    @NonNull
    private static String decode(@Nullable String text) {
        try {
            // Turns "%20" and '+' into spaces. If decoding fails, for example on "%zz", the raw
            // text is returned, and a null text returns "".
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text != null ? text : "";
        }
    }
}
