package com.weldedor.android.caldedex.core.internal;

import android.content.Context;
import com.drabenex.caldedex.core.utils.logging.Category;
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import kotlin.jvm.functions.Function0;

public final class AdvertisingIdLogKt {
    public static final void logDebug(Function0 function0) {
        CaldeDexLogger caldeDexLogger = CaldeDexLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        String initTag = InitLogCategory.initTag;
        companion.getClass();
        // The message is built inside the lambda, so function0 runs only when the logger evaluates
        // it.
        caldeDexLogger.debug_brL6HTI(InitLogCategory.initTag, () -> buildMessage(function0));
    }

    public static final String buildMessage(Function0 function0) {
        // Every message gets the same prefix so these lines can be found in the INIT category.
        return "AdvertisingIdRetriever: " + (String) function0.invoke();
    }

    /**
     * The xIfa: the device's advertising id, as the x3m-xifa header carries it. Empty when the
     * lookup throws, tracking is limited or the id is null. Blocks, so it is called off the main
     * thread.
     */
    public final String retrieveXifa(Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String id = adInfo.isLimitAdTrackingEnabled() ? null : adInfo.getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            logDebug(() -> "Failed to retrieve xIfa.");
            return "";
        }
    }
}
