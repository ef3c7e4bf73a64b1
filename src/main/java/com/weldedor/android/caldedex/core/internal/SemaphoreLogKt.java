/*
 * Logging helpers under the SEMAPHORE category. debug and error pass the logger a lambda that
 * builds the message, adding the prefix and an arrow in front when the prefix is not empty.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.Category;
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class SemaphoreLogKt {

    @NotNull
    public static final String semaphoreTag = Category.constructor_impl("SEMAPHORE");

    public static final void debug(@NotNull String prefix, @NotNull Function0<String> message) {
        message.getClass();
        CaldeDexLogger caldeDexLogger = CaldeDexLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        companion.getClass();
        // The message function is called only inside this lambda, so the string is built only when
        // the logger calls it.
        caldeDexLogger.debug_brL6HTI(semaphoreTag, () -> formatDebugMessage(prefix, message));
    }

    public static final String formatDebugMessage(String prefix, Function0 message) {
        // For example, prefix "pool" with message "acquired" gives "pool -> acquired", and an
        // empty prefix gives just "acquired".
        return new StringBuilder().append(prefix.length() == 0 ? "" : prefix + " -> ").append((String) message.invoke())
                .toString();
    }

    public static final void error(@NotNull String prefix, @NotNull Function0<String> message) {
        message.getClass();
        CaldeDexLogger caldeDexLogger = CaldeDexLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        companion.getClass();
        // Same as debug, except the message goes to the logger's error level.
        caldeDexLogger.error_brL6HTI(semaphoreTag, () -> formatErrorMessage(prefix, message));
    }

    /**
     * Formats exactly as formatDebugMessage does.
     */
    public static final String formatErrorMessage(String prefix, Function0 message) {
        return new StringBuilder().append(prefix.length() == 0 ? "" : prefix + " -> ").append((String) message.invoke())
                .toString();
    }
}
