/*
 * Reads the "ac_vendor_id" entry from the map, parses it as an integer, looks up that vendor's
 * consent through ConsentUtils and, when an answer exists, hands it to AppLovin's user-consent
 * setting while building a debug message.
 */
package applovin.adapter;

import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;
import com.weldedor.android.caldedex.core.api.ConsentUtils;

import java.util.Map;

import kotlin.text.StringsKt;

public abstract class AcConsentHelper {
    public static void applyAcConsent(Map map, Context context, String str) {
        StringBuilder sb = new StringBuilder("Setting setHasUserConsent of vendorId:");
        Object obj = map.get("ac_vendor_id");
        String str2 = obj instanceof String ? (String) obj : null;
        if (str2 != null) {
            Integer intOrNull = StringsKt.toIntOrNull(str2);
            if (intOrNull != null) {
                int intValue = intOrNull.intValue();
                sb.append(" " + intValue);
                Boolean hasAcConsent = ConsentUtils.hasAcConsent(intValue);
                if (hasAcConsent != null) {
                    boolean booleanValue = hasAcConsent.booleanValue();
                    sb.append(" with value: " + booleanValue);
                    AppLovinPrivacySettings.setHasUserConsent(booleanValue, context);
                }
            }
        }
        // The message is logged under the given tag on every call. When the id is missing, not a
        // string or not numeric, or consent is unknown, it ends after the prefix or the vendor id,
        // and no consent is set.
        CaldeDexLogger.INSTANCE.debug_brL6HTI(str, () -> sb.toString());
    }
}
