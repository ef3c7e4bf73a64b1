package com.weldedor.android.caldedex.core.internal

/** The custom properties an ad event carries beside its load's, read when the event is notified. */
internal fun interface ConfigurationCacheStore {
    fun getAll(): Map<String, Any?>
}
