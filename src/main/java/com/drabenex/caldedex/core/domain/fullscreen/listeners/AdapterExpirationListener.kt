/*
 * Single-method callback that receives an AdapterExpirationInfo and can be written as a Kotlin
 * lambda.
 */
package com.drabenex.caldedex.core.domain.fullscreen.listeners

public fun interface AdapterExpirationListener {
    public fun onExpired(info: AdapterExpirationInfo)
}
