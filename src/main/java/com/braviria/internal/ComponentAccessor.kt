/*
 * Gives static access to the component held by AdsInstanceHolder.
 */
package com.braviria.internal

internal abstract class ComponentAccessor {
    companion object {
        fun getComponent(): ComponentApi {
            return AdsInstanceHolder.component
        }
    }
}
