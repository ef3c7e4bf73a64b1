package com.braviria.internal

import android.content.Context
import com.braviria.internal.identifier.IdProvider
import com.braviria.internal.modules.Core
import com.braviria.internal.modules.Logger as ModuleLogger

/** The SDK's optional modules, loaded by class name when the app has them. */
enum class OptionalModule { ANALYTICS }

/** What the SDK hands its modules: the app's context, the log, and a place for their device-id providers. */
internal class ModuleHost(private val sdk: BraviriaSdk) : Core {
    override val context: Context
        get() = sdk.appContext
    override val logger = ModuleLogger()

    override fun registerIdentifierProvider(id: String, identifierProvider: IdProvider) {
        sdk.getDi().deviceInfo.moduleIdProviders[id] = identifierProvider
    }
}
