/*
 * Turns Didomi UI and consent events into MRGS metrics, all of one event type, each with its own
 * numeric code. Events that arrive before onStart are queued in unsentEvents. onStart switches to
 * immediate sending and hands the queue to an executor, which sends every queued event and then
 * clears the list. The list also serves as the lock shared by queueing, the switch and the flush.
 */
package games.my.mrgs.didomi.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSMetrics
import games.my.mrgs.utils.MRGSThreadUtil

import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.NoticeClickMoreInfoEvent
import io.didomi.sdk.events.ShowNoticeEvent
import io.didomi.sdk.events.ShowPreferencesEvent

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class EventLogger(private val didomi: Didomi) : EventListener() {

    @Volatile
    private var canSendEventsImmediately = false

    /**
     * Guarded by its own monitor; it is only read and modified inside synchronized(unsentEvents).
     */
    private val unsentEvents = mutableListOf<Int>()

    private fun onSendEvent(event: Int) {
        synchronized(unsentEvents) {
            if (canSendEventsImmediately) {
                MRGSMetrics.addMetric(EVENT_TYPE, 1, 0, event)
            } else {
                unsentEvents.add(event)
            }
        }
    }

    private fun resendEvent() {
        if (unsentEvents.isNotEmpty()) {
            // The flush runs off the calling thread and holds the same lock that onSendEvent
            // takes.
            MRGSThreadUtil.getExecutor().submit {
                synchronized(unsentEvents) {
                    unsentEvents.forEach { event ->
                        MRGSMetrics.addMetric(EVENT_TYPE, 1, 0, event)
                    }
                    unsentEvents.clear()
                }
            }
        }
    }

    fun onStart() {
        synchronized(unsentEvents) {
            // The flag is set under the lock, so every onSendEvent call has either finished
            // queueing or will see the flag and send directly.
            canSendEventsImmediately = true
        }
        resendEvent()
    }

    override fun showNotice(event: ShowNoticeEvent) {
        onSendEvent(SHOW_NOTICE)
    }

    override fun showPreferences(event: ShowPreferencesEvent) {
        // Opening preferences without the notice on screen is also logged as a notice shown, so
        // SHOW_NOTICE is recorded before SHOW_PREFERENCES.
        if (!didomi.isNoticeVisible) {
            onSendEvent(SHOW_NOTICE)
        }
        onSendEvent(SHOW_PREFERENCES)
    }

    /**
     * One consent change yields CONSENT_CHANGED, exactly one acceptance-level code and up to three
     * purpose codes. Accepting everything including cookies and both ad purposes sends 1, 2, 6, 7,
     * 8.
     */
    override fun consentChanged(event: ConsentChangedEvent) {
        onSendEvent(CONSENT_CHANGED)
        val status = didomi.userStatus
        when (status.checkAcceptanceLevel()) {
            AcceptanceLevel.ACCEPTED_ALL -> onSendEvent(CONSENT_ACCEPT_ALL)
            AcceptanceLevel.DECLINED_ALL -> onSendEvent(CONSENT_DECLINE_ALL)
            AcceptanceLevel.PARTIAL -> onSendEvent(CONSENT_PARTIAL_ACCEPT)
        }
        with(status.purposes) {
            if (hasAcceptedPurpose(PURPOSE_COOKIES)) {
                onSendEvent(COOKIE_ACCEPTED)
            }
            if (hasAcceptedPurpose(PURPOSE_CREATE_ADS_PROFILE)) {
                onSendEvent(AD_CREATE_ACCEPTED)
            }
            if (hasAcceptedPurpose(PURPOSE_SELECT_PERSONALIZED_ADS)) {
                onSendEvent(AD_SELECT_ACCEPTED)
            }
        }
    }

    override fun noticeClickMoreInfo(event: NoticeClickMoreInfoEvent) {
        onSendEvent(MORE_INFO)
    }

    companion object {

        /**
         * Passed as the metric type on every addMetric call; the codes below go in the last
         * argument.
         */
        private const val EVENT_TYPE = -20

        private const val SHOW_NOTICE = 0
        private const val CONSENT_CHANGED = 1
        private const val CONSENT_ACCEPT_ALL = 2
        private const val CONSENT_DECLINE_ALL = 3
        private const val CONSENT_PARTIAL_ACCEPT = 4
        private const val MORE_INFO = 5
        private const val COOKIE_ACCEPTED = 6
        private const val AD_CREATE_ACCEPTED = 7
        private const val AD_SELECT_ACCEPTED = 8
        private const val SHOW_PREFERENCES = 9
    }
}
