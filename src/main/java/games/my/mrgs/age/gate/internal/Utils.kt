/*
 * Connects an age-range content provider to the age gate's own types. Provider queries and calls
 * run on one shared single-thread coroutine scope through queryAsync and callAsync. Each of those
 * cancels its pending work when the awaiting coroutine is cancelled. queryAgeRageOrException
 * builds the provider URI, reads the first cursor row into an AgeRangeResponse, and throws
 * AgeRangeApiException when the responseStatus column reports an error. getAgeLegalStatus turns a
 * response into a JSON string with a coarse status and an encoded age range, while toEventBy and
 * toSandboxName map enums to events and short platform names.
 */
package games.my.mrgs.age.gate.internal

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.OperationCanceledException
import android.util.Base64
import android.util.Log
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException
import games.my.mrgs.internal.MRGSDefine
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import org.json.JSONObject

/**
 * Column names read from the provider's cursor by queryAgeRageOrException.
 */
private const val COLUMN_USER_STATUS = "userStatus"

private const val COLUMN_USER_ID = "userId"

private const val COLUMN_INSTALL_ID = "installId"

private const val COLUMN_AGE_LOWER = "ageLower"

private const val COLUMN_AGE_UPPER = "ageUpper"

private const val COLUMN_MOST_RECENT_APPROVAL_DATE = "mostRecentApprovalDate"

private const val COLUMN_RESPONSE_STATUS = "responseStatus"

/**
 * queryAsync and callAsync share this scope, so one background thread runs every provider request
 * in turn. SupervisorJob keeps a failed or cancelled request from cancelling the scope for later
 * ones, and the scope itself is never cancelled in this code.
 */
private val queryScope =
    CoroutineScope(
        Executors.newSingleThreadExecutor().asCoroutineDispatcher() + SupervisorJob(),
    )

/**
 * Runs ContentResolver.call on the query thread and suspends until it returns. There is no
 * CancellationSignal here, so cancelling the caller only cancels the Deferred, and a provider call
 * already under way runs to its end with its result dropped.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal suspend fun ContentResolver.callAsync(
    uri: Uri,
    method: String,
    arg: String? = null,
    extras: Bundle? = null,
): Bundle? {
    // The provider call runs on the query executor; a cancelled await cancels it too.
    val deferred: Deferred<Bundle?> =
        queryScope.async {
            try {
                call(uri, method, arg, extras)
            } catch (e: OperationCanceledException) {
                // Turned into a coroutine CancellationException so that a cancel from the provider
                // side reaches the caller the same way as a cancelled coroutine.
                throw CancellationException("Call was cancelled by provider", e)
            }
        }

    return try {
        deferred.await()
    } catch (e: CancellationException) {
        // Cancelling the deferred stops queued work that no one waits for anymore, and rethrowing
        // keeps the cancellation moving up to the caller.
        deferred.cancel(e)
        throw e
    }
}

/**
 * Returns null when the status is UNKNOWN or EMPTY, or when any step throws. For example, a
 * VERIFIED response with ageLower 18 and no upper bound gives status "verified", with data made
 * from the text "18;-1", encoded by MRGS.encode with the MRGSDefine key and then Base64.
 */
@Suppress("CyclomaticComplexMethod")
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun MRGSAgeRangeResponse.getAgeLegalStatus(): String? {
    return try {
        val age =
            when (userLegalStatus) {
                MRGSAgeRangeLegalStatus.VERIFIED -> "verified"
                MRGSAgeRangeLegalStatus.SUPERVISED,
                MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING,
                MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED,
                -> "supervised"
                MRGSAgeRangeLegalStatus.UNKNOWN,
                MRGSAgeRangeLegalStatus.EMPTY,
                -> null
            } ?: return null
        // A missing bound becomes -1, so the data always holds two numbers split by a semicolon.
        val dataToEncrypt = "${this.ageLower ?: -1};${this.ageUpper ?: -1}"
        val ageEncryptKey = MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT)
        val encryptedAge =
            MRGS.encode(dataToEncrypt.toByteArray(), ageEncryptKey.toByteArray())
        // NO_WRAP keeps the Base64 text on one line inside the JSON value.
        val encodedAge = Base64.encodeToString(encryptedAge, Base64.NO_WRAP)
        val jsonObject = JSONObject()
        jsonObject.put("status", age)
        jsonObject.put("data", encodedAge)
        // Both ids are added only when non-empty. In queryAgeRageOrException, only AMAZON sets
        // userId and only ANDROID or SAMSUNG sets installId.
        if (!userId.isNullOrEmpty()) {
            jsonObject.put("userId", userId)
        }
        if (!installId.isNullOrEmpty()) {
            jsonObject.put("installId", installId)
        }
        jsonObject.toString()
    } catch (ex: Exception) {
        // Failures from encoding or from JSON are logged and reported as null, the same result as
        // a status with nothing to send.
        Log.e("MRGService", "Couldn't create legal status, cause: ", ex)
        null
    }
}

/**
 * Builds the URI from the caller's builder block, queries it through queryAsync and converts the
 * first row. A null cursor throws IllegalArgumentException, and a responseStatus that differs from
 * NO_ERROR's message (ignoring case) throws AgeRangeApiException. cursor.use closes the cursor on
 * every path out of this block.
 */
@SuppressLint("Range")
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal suspend fun Context.queryAgeRageOrException(
    platform: MRGSPlatform,
    build: Uri.Builder.() -> Unit,
): AgeRangeResponse {
    val uri = Uri.Builder().apply(build).build()
    val cursor = contentResolver.queryAsync(uri)

    if (cursor == null) {
        throw IllegalArgumentException(
            "Couldn't request age range, cause: cursor is null",
        )
    }

    cursor.use {
        it.moveToFirst()

        val responseStatusString =
            it.getString(
                it.getColumnIndex(COLUMN_RESPONSE_STATUS),
            )
        if (!responseStatusString.equals(ResponseStatus.NO_ERROR.msg, true)) {
            // This lookup compares the status text exactly. Text that matches no entry takes
            // INTERNAL_ERROR's code, while the raw text is still kept as the message.
            val responseStatus = ResponseStatus.entries.find { enum ->
                enum.msg == responseStatusString
            }
            throw AgeRangeApiException(
                code = (responseStatus ?: ResponseStatus.INTERNAL_ERROR).code,
                message = responseStatusString,
            )
        }

        return AgeRangeResponse {
            // Properties returned by all providers
            val userStatusIndex = it.getColumnIndex(COLUMN_USER_STATUS)
            val userStatus = if (it.isNull(userStatusIndex)) null else it.getString(userStatusIndex)
            // CONSENT_NOT_GRANTED counts as approval pending. SUPERVISED_APPROVAL_DENIED stays
            // denied only on ANDROID and SAMSUNG and becomes pending on any other platform. A null
            // or unrecognised string gives EMPTY.
            setUserLegalStatus(
                when (userStatus) {
                    "CONSENT_NOT_GRANTED" -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                    "SUPERVISED" -> MRGSAgeRangeLegalStatus.SUPERVISED
                    "VERIFIED" -> MRGSAgeRangeLegalStatus.VERIFIED
                    "SUPERVISED_APPROVAL_PENDING" -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                    "UNKNOWN" -> MRGSAgeRangeLegalStatus.UNKNOWN
                    "SUPERVISED_APPROVAL_DENIED" ->
                        if (platform != MRGSPlatform.ANDROID && platform != MRGSPlatform.SAMSUNG) {
                            MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                        } else {
                            MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED
                        }
                    else -> MRGSAgeRangeLegalStatus.EMPTY
                },
            )

            // userId is read only for AMAZON and installId only for ANDROID or SAMSUNG; on other
            // platforms neither is set here.
            if (platform == MRGSPlatform.AMAZON) {
                val userIdIndex = it.getColumnIndex(COLUMN_USER_ID)
                setUserId(if (it.isNull(userIdIndex)) null else it.getString(userIdIndex))
            }
            if (platform == MRGSPlatform.ANDROID || platform == MRGSPlatform.SAMSUNG) {
                val installIdIndex = it.getColumnIndex(COLUMN_INSTALL_ID)
                setInstallId(if (it.isNull(installIdIndex)) null else it.getString(installIdIndex))
            }

            // A null column keeps the bound null, which getAgeLegalStatus later writes as -1.
            val ageLowerIndex = it.getColumnIndex(COLUMN_AGE_LOWER)
            setAgeLower(if (it.isNull(ageLowerIndex)) null else it.getInt(ageLowerIndex))
            val ageUpperIndex = it.getColumnIndex(COLUMN_AGE_UPPER)
            setAgeUpper(if (it.isNull(ageUpperIndex)) null else it.getInt(ageUpperIndex))

            val approvalDateIndex = it.getColumnIndex(COLUMN_MOST_RECENT_APPROVAL_DATE)
            val approvalDate = if (it.isNull(approvalDateIndex)) null else it.getString(approvalDateIndex)
            var approvalTime: Long? = null
            // Two forms are parsed: a UTC time with milliseconds ending in Z, or one ending in a
            // colon-separated offset that the Z pattern reads only once the colon is removed. A
            // ParseException is logged and leaves the date null instead of failing the whole
            // response.
            if (approvalDate != null) {
                try {
                    if (approvalDate.endsWith("Z", true)) {
                        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                        format.timeZone = TimeZone.getTimeZone("UTC")
                        approvalTime = format.parse(approvalDate)?.time
                    } else {
                        // Drops the colon from the zone offset, e.g. "+03:00" becomes "+0300"
                        val normalizedDate =
                            approvalDate.substring(0, approvalDate.length - 3) +
                                approvalDate.substring(approvalDate.length - 2)
                        approvalTime =
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(normalizedDate)?.time
                    }
                } catch (e: ParseException) {
                    MRGSLog.error("MRGSAgeGate couldn't parse 'mostRecentApprovalDate', cause: ", e)
                }
            }
            setMostRecentApprovalDate(approvalTime)
        }
    }
}

/**
 * Runs ContentResolver.query on the query thread with a CancellationSignal, so a cancelled caller
 * can also stop a query still running inside the provider.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal suspend fun ContentResolver.queryAsync(
    uri: Uri,
    projection: Array<String>? = null,
    selection: String? = null,
    selectionArgs: Array<out String>? = null,
    sortOrder: String? = null,
): Cursor? {
    val signal = CancellationSignal()
    // The query runs on the query executor; a cancelled await cancels it too.
    val deferred =
        queryScope.async {
            try {
                val cursor =
                    this@queryAsync.query(
                        uri,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder,
                        signal,
                    )

                // Check is `deferred` active.
                // It can be non-active if `await` was cancelled.
                // In this case we should release cursor.
                if (!isActive && cursor != null) {
                  cursor.close()
                  return@async cursor
                }

                cursor
            } catch (e: OperationCanceledException) {
                throw CancellationException("Query was cancelled by provider", e)
            }
        }
    return try {
        deferred.await()
    } catch (e: CancellationException) {
        // The signal is cancelled before the deferred so that a query blocked in the provider is
        // asked to stop. That stop can come back as OperationCanceledException, which the block
        // above converts.
        signal.cancel()
        deferred.cancel(e)
        throw e
    }
}

/**
 * Each call creates a new Event instance, and EMPTY maps to NotApplicable.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun toEventBy(status: MRGSAgeRangeLegalStatus): Event =
    when (status) {
        MRGSAgeRangeLegalStatus.VERIFIED -> Event.Verified()
        MRGSAgeRangeLegalStatus.SUPERVISED -> Event.Supervised()
        MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING -> Event.SupervisedApprovalPending()
        MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED -> Event.SupervisedApprovalDenied()
        MRGSAgeRangeLegalStatus.UNKNOWN -> Event.Unknown()
        MRGSAgeRangeLegalStatus.EMPTY -> Event.NotApplicable()
    }

/**
 * Any platform other than the three listed gives an empty string.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun MRGSPlatform.toSandboxName() =
    when (this) {
        MRGSPlatform.AMAZON -> "amazon"
        MRGSPlatform.ANDROID -> "google"
        MRGSPlatform.SAMSUNG -> "samsung"
        else -> ""
    }
