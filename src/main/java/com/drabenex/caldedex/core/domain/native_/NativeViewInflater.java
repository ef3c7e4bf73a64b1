/*
 * Inflates a layout resource into a detached View. Any failure is logged and turned into a null
 * result.
 */
package com.drabenex.caldedex.core.domain.native_;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

public final class NativeViewInflater {
    public static View inflateView(Context context, int layoutRes) {
        try {
            // With a null parent and attachToRoot false, the inflated root is returned unattached,
            // and the caller must add it to a container.
            return LayoutInflater.from(context).inflate(layoutRes, null, false);
        } catch (Throwable th) {
            CaldeDexLogger.INSTANCE.error_brL6HTI("NATIVE",
                    () -> inflateErrorMessage(th));
            // Callers must handle null on any inflation failure.
            return null;
        }
    }

    public static final String inflateErrorMessage(Throwable th) {
        return "Failed to inflate layout resource: " + th.getMessage();
    }
}
