package applovin.adapter

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

/**
 * A network's start settings from its init params: the SDK key (`app_key`), verbose logging and test mode. The last
 * parse also sets the process-wide auto-retry switch (`disable_auto_retries` present: MAX retries no failed load).
 */
class MediationConfig(
    val sdkKey: String,
    val networkName: String,
    val baseVersion: String?,
    val verbose: Boolean,
    val testMode: Boolean,
) {
    companion object {
        @Volatile
        private var autoRetryDisabled = false

        fun getAutoRetryDisabled(): Boolean = autoRetryDisabled

        fun getBannerAutoRetry(): Boolean = !autoRetryDisabled
    }

    object MediationConfigParser {
        /** InvalidConfiguration when `app_key` is missing or blank. */
        fun parse(map: Map<String, Any?>, networkName: String, baseVersion: String?, tag: String): Either<AdapterLoadError, MediationConfig> {
            val sdkKey = (map["app_key"] as? String)?.takeIf { it.isNotBlank() }
                ?: return AdapterLoadError.InvalidConfiguration.error()
                    .also { CaldeDexLogger.warning(tag) { "$networkName: no app_key in $map" } }
            autoRetryDisabled = "disable_auto_retries" in map
            return MediationConfig(sdkKey, networkName, baseVersion, map["verbose"].isTrue(), map["test"].isTrue()).success()
        }

        private fun Any?.isTrue() = this == true || this?.toString().toBoolean()
    }
}
