/*
 * Setters for an event's ad type, message, network, placement and session id, all nullable, plus
 * an int status.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.Nullable;

public interface EventSetters {
    void setAdType(@Nullable String str);

    void setMessage(@Nullable String str);

    void setNetwork(@Nullable String str);

    void setPlacement(@Nullable String str);

    void setSessionId(@Nullable String str);

    void setStatus(int i);
}
