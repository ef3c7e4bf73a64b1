package support

import com.drabenex.caldedex.mediation.ironsource.Consent
import com.unity3d.mediation.LevelPlay

/** The user's consent as LevelPlay's init got it, handed to LevelPlay again before each ad is made. */
internal object LevelPlayConsentStore {
    @Volatile
    private var consent: Consent? = null

    fun setConsent(consent: Consent) {
        this.consent = consent
        prepare()
    }

    fun prepare() {
        val consent = consent ?: return
        consent.doNotSell?.let { LevelPlay.setMetaData("do_not_sell", it.toString()) }
        consent.isChildDirected?.let { LevelPlay.setMetaData("is_child_directed", it.toString()) }
    }
}
