/*
 * Serves as the age gate on platforms with no age range support. Setup ignores its arguments,
 * config is read from the shared AgeGateProvider, and every age range request fails.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSError
import games.my.mrgs.age.gate.MRGSAgeGate
import games.my.mrgs.age.gate.MRGSAgeGateConfig
import games.my.mrgs.age.gate.MRGSAgeGateErrors
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.utils.optional.BiConsumer

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class UnsupportedAgeGateProvider : MRGSAgeGate() {

    override val config: MRGSAgeGateConfig
        get() = AgeGateProvider.config

    override fun setUp(context: Context, projectId: String, projectSecret: String) {
        // do nothing
    }

    /**
     * Never produces a response. The callback gets null and a NOT_SUPPORTED_PLATFORM error, passed
     * through ThreadUtils.runOnUiThread rather than called directly.
     */
    override fun requestAgeRange(context: Context, callback: BiConsumer<MRGSAgeRangeResponse?, MRGSError?>) {
        ThreadUtils.runOnUiThread {
            callback.accept(
                null,
                MRGSError(
                    MRGSAgeGateErrors.NOT_SUPPORTED_PLATFORM.code,
                    "This platform does not support age range checking",
                )
            )
        }
    }

}
