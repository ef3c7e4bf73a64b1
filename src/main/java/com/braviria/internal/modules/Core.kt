/*
 * Services given to modules at init: an Android context, a logger, and registration of identifier
 * providers by id.
 */
package com.braviria.internal.modules

import android.content.Context
import com.braviria.InternalAPI
import com.braviria.internal.identifier.IdProvider

@InternalAPI
public interface Core {
    public val context: Context

    public val logger: Logger

    public fun registerIdentifierProvider(
        id: String,
        identifierProvider: IdProvider
    )
}
