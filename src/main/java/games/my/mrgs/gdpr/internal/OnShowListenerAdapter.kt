package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSError
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.MRGSGDRPShowResult

/**
 * Hands the show results to a listener of the deprecated delegate form.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class OnShowListenerAdapter(
    private val delegate: MRGSGDPR.MRGSGDPRDelegate
) : MRGSGDPR.OnShowListener {
    override fun onAgreementAccepted(result: MRGSGDRPShowResult) {
        delegate.userHasAcceptedGDPR(true)
    }

    override fun onAgreementError(error: MRGSError) {
        delegate.errorShowingAgreement()
    }
}
