/*
 * Bundles the logger, controller and notifier for a native ad into one immutable object, which
 * NativeAdState.Loaded carries as its config.
 */
package com.drabenex.caldedex.core.domain.native_;

import com.drabenex.caldedex.core.utils.logging.AdTypeLogger;
import com.weldedor.android.caldedex.core.internal.AdController;
import com.weldedor.android.caldedex.core.internal.AdNotifier;

import org.jetbrains.annotations.NotNull;

public final class NativeAdConfig {

    @NotNull
    public final AdController loader;

    @NotNull
    public final AdTypeLogger logger;

    @NotNull
    public final AdNotifier listener;

    /**
     * Parameter order differs from field declaration order: logger, then controller, then
     * notifier.
     */
    public NativeAdConfig(@NotNull AdTypeLogger adTypeLogger, @NotNull AdController adController, @NotNull AdNotifier adNotifier) {
        this.logger = adTypeLogger;
        this.loader = adController;
        this.listener = adNotifier;
    }
}
