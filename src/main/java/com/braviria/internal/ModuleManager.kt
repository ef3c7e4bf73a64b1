/*
 * Loads optional modules by reflection and initializes each one with a ModuleHost that wraps the
 * SDK.
 */
package com.braviria.internal

import com.braviria.internal.modules.AptModule

internal class ModuleManager {

    val modules = mutableListOf<AptModule>()

    fun initModules(apt: BraviriaSdk) {
        // A non-empty list means loading already happened, so repeat calls do nothing, even if
        // every module failed before.
        if (modules.isEmpty()) {
            val host = ModuleHost(apt)
            // Optional modules are instantiated reflectively only when present on the classpath
            val newModules = OptionalModule.entries.mapNotNull {
                if (ReflectionHelper.isClassAvailable("com.braviria.am.analytics.AmModule")) {
                    ReflectionHelper.newInstance("com.braviria.am.analytics.AmModule") as AptModule
                } else {
                    null
                }
            }
            modules.addAll(newModules)
            // A module that fails is logged at info level, and the loop goes on to the others
            // without passing the error to initialize.
            modules.forEach { module ->
                try {
                    module.init(host)
                    Logger.CORE.info {
                        moduleInitializedMessage(module)
                    }
                } catch (t: Throwable) {
                    Logger.CORE.info {
                        moduleInitFailedMessage(module, t)
                    }
                }
            }
        }
    }

    fun moduleInitializedMessage(module: AptModule): String {
        return "Module  ${module.name} (${module.versionName}:${module.versionCode}) was initialized"
    }

    fun moduleInitFailedMessage(module: AptModule, e: Throwable): String {
        return "Couldn't initialize ${module.name} module, cause: $e"
    }

}
