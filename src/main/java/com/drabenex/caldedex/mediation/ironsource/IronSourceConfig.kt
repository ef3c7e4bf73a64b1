/*
 * Turns a loose key-value map into an IronSourceConfig, or into InvalidConfiguration when the map
 * is null or lacks a non-blank app_key.
 */
package com.drabenex.caldedex.mediation.ironsource

import android.content.Context
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError

class IronSourceConfig(
    val applicationContext: Context,
    val appKey: String,
    val verbose: Boolean,
    val mediationName: String
) {

    companion object IronSourceConfigParser {

        fun parse(applicationContext: Context, conf: Map<String, Any?>?): Either<AdapterLoadError, IronSourceConfig> {
            if (conf != null) {
                val appKey = conf["app_key"]?.toString()
                val mediationName = conf["mediation_name"]?.toString() ?: "CaldeDex"
                // Only a value whose text is "true", in any letter case, gives true; a missing key
                // gives false.
                val verbose = conf["verbose"]?.toString().toBoolean()

                if (appKey.isNullOrBlank().not()) {
                    // orEmpty only satisfies the nullable type; the check above already rules out
                    // null.
                    return success(IronSourceConfig(applicationContext, appKey.orEmpty(), verbose, mediationName))
                }
            }
            return error(AdapterLoadError.InvalidConfiguration)
        }
    }
}
