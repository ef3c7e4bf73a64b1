package app.compat.throwable

import compat.ThrowableStrategy

/**
 * Suppression handling that depends on the platform SDK level.
 *
 * On API 19 and above (or when the level is unknown) the suppressed exception is
 * attached with `Throwable.addSuppressed`; otherwise the base implementation is used.
 */
open class SdkAwareSuppressionStrategy : ThrowableStrategy() {

    private val isApiAtLeast19: Boolean
        get() {
            val level = BuildSdkHolder.sdkInt ?: return true // Unknown level: assume addSuppressed is available
            return level >= 19
        }

    override fun addSuppressed(
        cause: Throwable,
        exception: Throwable
    ) {
        if (isApiAtLeast19) {
            // API 19+: use the platform method
            cause.addSuppressed(exception)
            return
        }
        super.addSuppressed(cause, exception)
    }

    // Reads SDK_INT reflectively once; null when unavailable or not positive.
    private object BuildSdkHolder {
        /**
         * This is evaluated once, on first access to the holder.
         */
        val sdkInt: Int? = try {
            val clazz = Class.forName("android.os.Build\$VERSION")
            val field = clazz.getField("SDK_INT")
            // SDK_INT is a static field, so it is read with a null receiver.
            val value = field.get(null)
            (value as? Int)?.takeIf { it > 0 }
        } catch (_: Throwable) {
            null
        }
    }
}
