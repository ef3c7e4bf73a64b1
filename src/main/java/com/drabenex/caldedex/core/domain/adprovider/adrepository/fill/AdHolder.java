/*
 * Wraps one non-null AdCacheType value in an immutable holder with a single final field.
 */
package com.drabenex.caldedex.core.domain.adprovider.adrepository.fill;

import com.weldedor.android.caldedex.core.internal.AdCacheType;

import org.jetbrains.annotations.NotNull;

public final class AdHolder {

    @NotNull
    public final AdCacheType ad;

    public AdHolder(@NotNull AdCacheType adCacheType) {
        this.ad = adCacheType;
    }
}
