/*
 * Builds an OMID ad session for a WebView, with creative type, impression type and both owners
 * defined by JavaScript, and registers the view as the ad view. It returns null after logging when
 * OMID is not active or any step throws. The class wraps the top-level function so that callers
 * can hold a factory object.
 */
package com.braviria.internal

import android.webkit.WebView

import com.iab.omid.library.mygames.Omid
import com.iab.omid.library.mygames.adsession.AdSession
import com.iab.omid.library.mygames.adsession.AdSessionConfiguration
import com.iab.omid.library.mygames.adsession.AdSessionContext
import com.iab.omid.library.mygames.adsession.CreativeType
import com.iab.omid.library.mygames.adsession.ImpressionType
import com.iab.omid.library.mygames.adsession.Owner
import com.iab.omid.library.mygames.adsession.Partner

internal fun createOmidAdSession(view: WebView): OmidSessionWrapper? {
    // The check comes first, so an inactive SDK gives a warning log rather than an error log from
    // a thrown exception.
    return if (Omid.isActive()) {
        try {
            val partner: Partner = Partner.createPartner("mygames", "0.2.3")
            val context = AdSessionContext.createJavascriptAdSessionContext(partner, view, null, null)
            val config = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.DEFINED_BY_JAVASCRIPT,
                ImpressionType.DEFINED_BY_JAVASCRIPT,
                Owner.JAVASCRIPT,
                Owner.JAVASCRIPT,
                false
            )
            val adSession = AdSession.createAdSession(config, context)
            adSession.registerAdView(view)
            OmidSessionWrapper(adSession)
        } catch (e: Throwable) {
            Logger2.ADS.logError(e, ::adSessionErrorMessage)
            null
        }
    } else {
        Logger2.ADS.logWarning(::omidNotActiveMessage)
        null
    }
}

private fun adSessionErrorMessage() = "Couldn't create Omid ad session."

private fun omidNotActiveMessage() = "Omid SDK is not active."

/** Makes the OMID sessions of the shown ads. */
class OmidAdSessionFactory {
    /**
     * The fully qualified name is required here, because an unqualified call would resolve to this
     * member and recurse.
     */
    fun createOmidAdSession(view: WebView): OmidSessionWrapper? = com.braviria.internal.createOmidAdSession(view)
}

typealias OmidAdSession = OmidSessionWrapper
