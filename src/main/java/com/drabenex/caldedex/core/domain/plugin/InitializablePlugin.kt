package com.drabenex.caldedex.core.domain.plugin

import android.content.Context

/**
 * Base contract for any plugin that wants to receive a uniform initialization config.
 */
public interface InitializablePlugin {
    /**
     * The config's roles may be empty, which is its default when omitted.
     */
    public suspend fun initialize(context: Context, config: PluginInitConfig): Result<String>
}
