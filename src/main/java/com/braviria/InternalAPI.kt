package com.braviria

/** Marks the SDK's API for its own modules and mediation adapters, not for apps. */
@Retention(AnnotationRetention.BINARY)
annotation class InternalAPI
