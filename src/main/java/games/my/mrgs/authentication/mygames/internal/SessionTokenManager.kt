/*
 * Keeps one pending session token, saved as JSON in user defaults under a single key, and polls
 * the server with it until credentials come back or the token expires or is rejected. Both run
 * methods first cancel any earlier polling coroutine and then start a new one. setSessionToken
 * replaces or clears the token, and clearing it ends the loop on its next pass. The attempt
 * counter inside SessionToken sets the wait between checks and is saved after each change, so the
 * backoff carries over a restart.
 */
package games.my.mrgs.authentication.mygames.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.mygames.internal.api.ServerApi
import games.my.mrgs.authentication.mygames.internal.api.SessionTokenAlreadyUsedException
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class SessionTokenManager(
    private val api: ServerApi,
    private val authHostProvider: () -> String,
    private val onCredentialChanged: (MRGSCredentials) -> Unit
) {
    @Volatile
    internal var sessionToken: SessionToken? = null

    @Volatile
    private var runningSessionChecking: Job? = null

    /**
     * True only from a restore until the first failed check or a setSessionToken call. While it is
     * true, a failed check reuses the saved attempt as the delay instead of raising it.
     */
    private var wasRestored = AtomicBoolean(false)

    /**
     * Missing or empty saved JSON leaves the manager idle. Malformed JSON is logged rather than
     * thrown.
     */
    suspend fun restoreAndRunSessionTokenChecking() {
        try {
            val json = MRGS.getUserDefaults("games.my.mrgs.auth.mygames.session_token", null)
            if (json == null || json.isEmpty()) {
                return
            }
            sessionToken = SessionToken(JSONObject(json))
            wasRestored.set(true)
            runSessionTokenChecking()
        } catch (e: Exception) {
            MRGSLog.error("MRGSMyGamesAuth couldn't restore and run session token checking, cause: ", e)
        }
    }

    suspend fun runSessionTokenChecking() {
        stopSessionTokenChecking()

        // coroutineScope suspends the caller until the launched loop finishes, so this call
        // returns only when checking ends or is cancelled.
        coroutineScope {
            runningSessionChecking = launch {
                val defaultDelay = 1
                val maxVerificationAttempt = 27
                // delay is a step count, not milliseconds. Starting at 0 makes the first check
                // immediate.
                var delay = 0

                outside@ while (true) {
                    if (!isActive) break

                    val token = sessionToken ?: break

                    // The token is dropped once more than 86400 has elapsed on MRGS.timeUnix()
                    // since it was created.
                    val expired = MRGS.timeUnix() - token.timestamp > 86400
                    if (expired) {
                        MRGSLog.d("MRGSMyGamesAuth#runSessionTokenChecking failed, cause: token expired")
                        setSessionToken(null)
                        break
                    }

                    try {
                        // Wait 5 * delay^2 seconds before each check.
                        val delayMillis = TimeUnit.SECONDS.toMillis((5 * delay.toDouble().pow(2)).toLong())
                        // Example: step 3 waits 45 s, and the cap of 27 waits 3645 s.
                        delay(delayMillis)

                        val credentials = api.checkAuthentication(
                            token.token,
                            authHostProvider.invoke(),
                            MRGSUsers.getInstance().currentUserId
                        )
                        // The loop does not break here. It stops on the next pass because
                        // sessionToken is now null.
                        setSessionToken(null)
                        onCredentialChanged.invoke(credentials)
                    } catch (e: Exception) {
                        MRGSLog.d("MRGSMyGamesAuth#runSessionTokenChecking failed, cause: ${e.message}")

                        // Cancellation thrown by delay or by stopSessionTokenChecking lands here
                        // too, and it must end the loop rather than count as a failure.
                        if (e is CancellationException) {
                            break@outside
                        }

                        if (e is SessionTokenAlreadyUsedException) {
                            MRGSLog.d("MRGSMyGamesAuth stop checking token.")
                            setSessionToken(null)
                            break@outside
                        }

                        // Network error
                        if (e is SocketTimeoutException || e is UnknownHostException ||
                            e is MRGSHttpException && e.code == 0
                        ) {
                            // Network failures never raise the attempt. A restored token, or one
                            // at attempt 1 or less, waits 5 s. Otherwise attempt drops by one: for
                            // example, 4 becomes 3 and the next wait is 45 s.
                            delay = if (wasRestored.get() || token.attempt.get() <= 1) {
                                defaultDelay
                            } else {
                                token.attempt.decrementAndGet().also {
                                    // Save the current attempt at the time of the network error.
                                    MRGS.setUserDefaults("games.my.mrgs.auth.mygames.session_token", token.toJson().toString())
                                }
                            }
                            continue
                        }

                        // For other failures, the saved attempt is reused once right after a
                        // restore without being incremented. Otherwise attempt rises by one up to
                        // 27; for example, 0 becomes 1 for a 5 s wait.
                        delay = if (wasRestored.compareAndSet(true, false)) {
                            token.attempt.get()
                        } else {
                            val current = token.attempt.get()
                            if (current >= maxVerificationAttempt) {
                                maxVerificationAttempt
                            } else {
                                token.attempt.incrementAndGet().also {
                                    // Save attempt.
                                    MRGS.setUserDefaults("games.my.mrgs.auth.mygames.session_token", token.toJson().toString())
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A non-empty value starts a fresh token with attempt 0 and the current time. Null or empty
     * removes the stored token only if one exists.
     */
    fun setSessionToken(sessionToken: String?) {
        wasRestored.set(false)

        if (!sessionToken.isNullOrEmpty()) {
            this.sessionToken = SessionToken(sessionToken)
            MRGS.setUserDefaults("games.my.mrgs.auth.mygames.session_token", this.sessionToken?.toJson()?.toString())
        } else if (this.sessionToken != null) {
            this.sessionToken = null
            MRGS.setUserDefaults("games.my.mrgs.auth.mygames.session_token", null)
        }
    }

    fun stopSessionTokenChecking() {
        runningSessionChecking?.let {
            if (it.isActive) it.cancel()
        }
        runningSessionChecking = null
    }

    /**
     * The JSON form uses the keys token, timestamp and attempts. The JSON constructor throws
     * JSONException when any of them is missing.
     */
    internal class SessionToken {
        val token: String
        val timestamp: Int
        val attempt: AtomicInteger

        constructor(token: String) {
            this.token = token
            this.timestamp = MRGS.timeUnix()
            this.attempt = AtomicInteger(0)
        }

        fun toJson(): JSONObject {
            val jsonObject = JSONObject()
            jsonObject.put("token", token)
            jsonObject.put("timestamp", timestamp)
            jsonObject.put("attempts", attempt.get())
            return jsonObject
        }

        @Throws(JSONException::class)
        constructor(jsonObject: JSONObject) {
            token = jsonObject.getString("token")
            timestamp = jsonObject.getInt("timestamp")
            attempt = AtomicInteger(jsonObject.getInt("attempts"))
        }
    }
}
