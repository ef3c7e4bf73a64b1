/*
 * Implements the age gate on Google Play Age Signals. It lazily creates one AgeSignalsManager,
 * sends a default request and maps the result into an MRGSAgeRangeResponse. requestAgeRange
 * suspends on the IO dispatcher until the Play task succeeds or fails, bridging the task callbacks
 * into a cancellable coroutine. On success it maps the numeric user status to
 * MRGSAgeRangeLegalStatus and copies the install id, the age bounds and the last approval time. On
 * failure it wraps the error in the library's own exception types, keeping the Play error or
 * status code.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import androidx.annotation.RestrictTo
import com.google.android.gms.common.api.ApiException
import com.google.android.play.agesignals.AgeSignalsException
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GoogleAgeGate : BaseAgeGate() {

    override val name: String
        get() = "MRGSGoogleAgeGate"

    override val domain: String
        get() = "com.google"

    override val platformSandbox: MRGSPlatform
        get() = MRGSPlatform.ANDROID

    /**
     * Shared by every request on this instance and assigned only inside getAgeManager's
     * synchronized block.
     */
    private var agerSignalManger: AgeSignalsManager? = null

    /**
     * Double-checked lazy creation: the first read takes no lock, and the second check under the
     * lock stops two threads from each creating a manager.
     */
    fun getAgeManager(context: Context): AgeSignalsManager {
        return agerSignalManger ?: synchronized(this) {
            agerSignalManger ?: AgeSignalsManagerFactory.create(context).also {
                agerSignalManger = it
            }
        }
    }

    /**
     * The caller gets either the mapped response or an exception. Cancelling the coroutine does
     * not cancel the Play task, so the isActive checks below drop results that arrive late.
     */
    override suspend fun requestAgeRange(context: Context): MRGSAgeRangeResponse = withContext(Dispatchers.IO) {
        suspendCancellableCoroutine { continuation ->
            runCatching {
                val manager = getAgeManager(context)
                val request = AgeSignalsRequest
                    .builder()
                    .build()
                // Listeners are attached at once, and the task later resumes the continuation from
                // one of them.
                manager.checkAgeSignals(request)
                    .addOnSuccessListener { result ->
                        val data = AgeRangeResponse {
                            // Status codes: 0 verified, 1 supervised, 2 pending, 3 denied, 4 unknown
                            userLegalStatus = when (result.userStatus()) {
                                0 -> MRGSAgeRangeLegalStatus.VERIFIED
                                1 -> MRGSAgeRangeLegalStatus.SUPERVISED
                                2 -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                                3 -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED
                                4 -> MRGSAgeRangeLegalStatus.UNKNOWN
                                else -> MRGSAgeRangeLegalStatus.EMPTY
                            }
                            installId = result.installId()
                            ageLower = result.ageLower()
                            ageUpper = result.ageUpper()
                            // A null approval date stays null; otherwise its epoch milliseconds
                            // are stored.
                            mostRecentApprovalDate = result.mostRecentApprovalDate()?.time
                        }
                        // Skips the resume once the caller has been cancelled.
                        if (continuation.isActive) {
                            continuation.resume(data)
                        }
                    }
                    .addOnFailureListener { throwable ->
                        val message = throwable.message ?: "unknown error"
                        // An AgeSignalsException keeps its errorCode and a Play services
                        // ApiException keeps its statusCode, each paired with the message or
                        // "unknown error". Any other throwable passes through unchanged.
                        val exception = when (throwable) {
                            is AgeSignalsException -> AgeRangeApiException(code = throwable.errorCode, message)
                            is ApiException -> games.my.mrgs.age.gate.internal.exceptions.ApiException(throwable.statusCode, message)
                            else -> throwable
                        }
                        if (continuation.isActive) {
                            continuation.resumeWithException(exception)
                        }
                    }
            }.onFailure { error ->
                if (continuation.isActive) {
                    // Reports synchronous failures from creating the manager, building the request
                    // or attaching the listeners through the same continuation.
                    continuation.resumeWithException(error)
                }
            }
        }
    }

}
