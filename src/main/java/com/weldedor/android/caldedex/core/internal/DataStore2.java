/*
 * Contract for a named, versioned store. fetch reads, store writes one string and storeAll writes
 * an ArrayList; each takes a helper object and returns a nullable Object.
 */
package com.weldedor.android.caldedex.core.internal;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataStore2 {

    @NotNull
    String getName();

    @NotNull
    String getVersion();

    @Nullable
    Object fetch(@NotNull ResetHostContinuation resetHostContinuation);

    @Nullable
    Object store(@NotNull String str, @NotNull SwitchHostIfRequiredLambda switchHostIfRequiredLambda);

    /**
     * The list is a raw ArrayList, so its element type is not checked at compile time.
     */
    @Nullable
    Object storeAll(@NotNull ArrayList arrayList, @NotNull UpdateHostsLambda updateHostsLambda);
}
