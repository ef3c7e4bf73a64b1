package games.my.mrgs.age.gate

import android.content.Context
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.internal.AgeGateProvider
import games.my.mrgs.internal.settings.MRGSSettings
import games.my.mrgs.utils.optional.BiConsumer

/**
 * The user's age range and legal status from the store the app was installed from.
 */
public abstract class MRGSAgeGate {
    public abstract val config: MRGSAgeGateConfig

    public abstract fun setUp(context: Context, projectId: String, projectSecret: String)

    /**
     * The callback gets the age range, or the error, on the main thread.
     */
    public abstract fun requestAgeRange(context: Context, callback: BiConsumer<MRGSAgeRangeResponse?, MRGSError?>)

    public companion object {
        /**
         * The gate of the platform that the services SDK was started for (Google Play before it
         * starts).
         */
        @JvmStatic
        public fun getInstance(): MRGSAgeGate =
            AgeGateProvider.of(MRGSSettings.getDefault().options?.platform ?: MRGSPlatform.ANDROID)
    }
}
