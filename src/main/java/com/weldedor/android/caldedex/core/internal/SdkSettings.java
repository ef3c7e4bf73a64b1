/*
 * Exposes the runtime timeout policy, init config, repository settings and a name, all non-null.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;

public interface SdkSettings {

    @NotNull
    TimeoutPolicy getRuntime();

    @NotNull
    InitConfig getConfig();

    @NotNull
    AdRepositoryConfig getSettings();

    @NotNull
    String getName();
}
