/*
 * Formats messages for the ad-provider log category and passes them to the shared logger as lazy
 * suppliers. The message function runs only when the logger calls the supplier.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.Category;
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class AdProviderLog {
    @NotNull
    public static final String AD_PROVIDER_TAG = Category.constructor_impl("AD-PROVIDER");
    public static final void debug(@NotNull final String className, @NotNull final Function0<String> message) {
        CaldeDexLogger.INSTANCE.debug_brL6HTI(AD_PROVIDER_TAG, () -> buildDebugMessage(className, message));
    }

    /**
     * Always passes an empty class name, so info lines never get a "Name -> " prefix.
     */
    public static final void info(@NotNull final Function0 message) {
        CaldeDexLogger.INSTANCE.info_brL6HTI(AD_PROVIDER_TAG, () -> buildInfoMessage("", message));
    }

    public static final String buildDebugMessage(String className, Function0 message) {
        // An empty class name adds no prefix. With "Loader" and a message "ready", the result is
        // "Loader -> ready". The message function must return a String, or the cast fails.
        return (className.length() == 0 ? "" : className + " -> ") + (String) message.invoke();
    }

    public static final String buildInfoMessage(String className, Function0 message) {
        return (className.length() == 0 ? "" : className.concat(" -> ")) + (String) message.invoke();
    }
}
