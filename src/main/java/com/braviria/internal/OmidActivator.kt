/*
 * Activates the OMID SDK with double-checked locking on this activator instance, then reports
 * whether OMID is active afterwards. Any throwable is logged and yields false.
 */
package com.braviria.internal

import android.content.Context

import com.iab.omid.library.mygames.Omid

internal class OmidActivator {

    fun activateOmid(context: Context): Boolean {
        return try {
            if (!Omid.isActive()) {
                synchronized(this@OmidActivator) {
                    // The second check stops a thread that waited on the lock from activating OMID
                    // a second time.
                    if (!Omid.isActive()) {
                        Omid.activate(context)
                    }
                }
            }
            Omid.isActive()
        } catch (e: Throwable) {
            Logger2.CORE.logError(e, ::omidActivationErrorMessage)
            false
        }
    }

    private fun omidActivationErrorMessage() = "Couldn't activate Omid SDK."
}
