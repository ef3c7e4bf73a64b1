/*
 * Stores the user's CCPA preference and applies it to external SDKs through the privacy mediator.
 * Whether the user is under CCPA is read from the GDPR module's latest compliance info. The main
 * constructor builds the state and mediator and then applies the stored preference at once. reset
 * clears the stored state and applies the preference again.
 */
package games.my.mrgs.ccpa.internal

import android.content.Context
import android.util.Log

import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting

import games.my.mrgs.ccpa.MRGSCCPA
import games.my.mrgs.ccpa.internal.privacy.PrivacyMediator
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.internal.GDPR

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class CCPA : MRGSCCPA {

    private val appContext: Context
    private val state: MRGSCCPAState
    private val mediator: PrivacyMediator

    constructor(context: Context) {
        // Falls back to the given context when applicationContext is null.
        appContext = context.applicationContext ?: context
        state = MRGSCCPAState(appContext)
        mediator = PrivacyMediator(appContext)
        updateMediator(appContext)
    }

    @VisibleForTesting
    constructor(context: Context, state: MRGSCCPAState, mediator: PrivacyMediator) {
        appContext = context
        this.state = state
        this.mediator = mediator
    }

    /**
     * This does not call updateMediator, so external SDKs only see a new preference on the next
     * construction or reset.
     */
    override fun setCCPAUserPreference(preference: Int) = state.setCCPAPreference(preference)

    override fun getCCPAUserPreference(): Int = state.getCCPAPreference()

    /**
     * Casts the GDPR singleton to its internal class. It returns false when there is no compliance
     * info yet.
     */
    override fun isUnderCCPA(): Boolean =
        (MRGSGDPR.getInstance() as GDPR).getLatestComplianceInfo(appContext)?.isUnderCCPA ?: false

    fun reset(context: Context) {
        // Clear must come first so updateMediator reads the preference after the reset. Clearing
        // keeps the disabledExternalSDKs flag, so sharing this class disabled is allowed again.
        state.clear()
        updateMediator(context)
    }

    /**
     * A preference of 1 blocks sharing and sets the flag. Any other value re-allows sharing only
     * if the flag was set. For example, with preference 0 and no flag set, no SDK is called.
     */
    private fun updateMediator(context: Context) {
        if (getCCPAUserPreference() == 1) {
            Log.d("MRGSGDPR", "Disabling all external SDKs CCPA settings")
            state.setDisabledExternalSDKs(true)
            mediator.preventShareData(context)
        } else if (state.hasDisabledExternalSDKs()) {
            Log.d("MRGSGDPR", "Enabling all external SDKs CCPA settings")
            state.setDisabledExternalSDKs(false)
            mediator.allowShareData(context)
        }
    }
}
