/*
 * Builds the log text for a failed mediation names mappings load lazily; the cause's string form
 * is appended only when invoke runs.
 */
package com.weldedor.android.caldedex.core.internal;

import kotlin.jvm.functions.Function0;

public final class MappingsLoadFailureMessage implements Function0<String> {
    public final Throwable cause;

    public MappingsLoadFailureMessage(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String invoke() {
        return "Failed to load mediation names mappings: " + cause;
    }
}
