/*
 * Wraps an OMID AdSession and logs to the ADS logger before it starts or finishes the session. The
 * log line is written even if the session call then throws.
 */
package com.braviria.internal

import com.iab.omid.library.mygames.adsession.AdSession

class OmidSessionWrapper(val session: AdSession) {

    fun finishSession() {
        Logger.ADS.info {
            sessionFinishedMessage()
        }
        session.finish()
    }

    fun startSession() {
        Logger.ADS.info {
            sessionStartedMessage()
        }
        session.start()
    }

    private fun sessionFinishedMessage(): String {
        return "Omid session finished"
    }

    private fun sessionStartedMessage(): String {
        return "Omid session started"
    }

}
