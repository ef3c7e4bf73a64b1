/*
 * Reads an age signal for the current user from the Galaxy Store content provider and builds an
 * age range response from it. requestAgeRange first checks that the store app is installed and
 * declares a provider version of at least 1. It then calls the provider on the IO dispatcher,
 * rejects a null or non-zero result, and maps each string field into the response builder. All
 * failures are thrown as exceptions, not returned.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException
import games.my.mrgs.age.gate.internal.exceptions.ApiException

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Provider authority; together with the settings URI and the method name below, it addresses the
 * one provider call this class makes.
 */
private const val AUTHORITY = "com.sec.android.app.samsungapps.provider.ASAA"
private const val URI_SETTINGS = "content://$AUTHORITY/settings"
private const val METHOD_GET_AGE_SIGNAL_RESULT = "getAgeSignalResult"
private const val KEY_RESULT_INSTALL_ID = "installID"
private const val KEY_RESULT_USER_STATUS = "userStatus"
private const val KEY_RESULT_AGE_LOWER = "ageLower"
private const val KEY_RESULT_AGE_UPPER = "ageUpper"
private const val KEY_RESULT_APPROVAL_DATE = "mostRecentApprovalDate"
private const val QUERY_SETTINGS = "settings"

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class SamsungAgeGate : BaseAgeGate() {

    override val domain: String = "com.samsung"

    override val name: String = "MRGSSamsungAgeGate"

    override val platformSandbox: MRGSPlatform = MRGSPlatform.SAMSUNG

    override suspend fun requestAgeRange(context: Context): AgeRangeResponse {
        // Both the package lookup and the provider call run on the IO dispatcher, off the caller's
        // thread.
        return withContext(Dispatchers.IO) {
            // Throws before any provider call if the store is missing or too old.
            checkProviderAvailable(context)

            val uri = Uri.parse(URI_SETTINGS)
            val response = context.contentResolver.callAsync(uri, METHOD_GET_AGE_SIGNAL_RESULT)
            if (response == null) {
                throw IllegalArgumentException("Couldn't request age range, cause: response is null")
            }

            // A missing result code defaults to 1, so an absent code counts as a failure, the same
            // as any other non-zero value.
            val resultCode = response.getInt("result_code", 1)
            if (resultCode != 0) {
                val resultMessage = response.getString("result_message", "unknown error")
                throw ApiException(resultCode, resultMessage)
            }

            return@withContext AgeRangeResponse {
                setInstallId(response.getString(KEY_RESULT_INSTALL_ID, null))

                // Status strings must match exactly. A missing key or any unlisted value,
                // including one in a different case, maps to EMPTY.
                val userStatus = when (response.getString(KEY_RESULT_USER_STATUS, "")) {
                    "VERIFIED" -> MRGSAgeRangeLegalStatus.VERIFIED
                    "SUPERVISED" -> MRGSAgeRangeLegalStatus.SUPERVISED
                    "SUPERVISED_APPROVAL_PENDING" -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
                    "SUPERVISED_APPROVAL_DENIED" -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED
                    "UNKNOWN" -> MRGSAgeRangeLegalStatus.UNKNOWN
                    else -> MRGSAgeRangeLegalStatus.EMPTY
                }
                setUserLegalStatus(userStatus)

                // A missing or non-numeric age becomes null: "13" gives 13, but "" or "13+" gives
                // null.
                val ageLower = response.getString(KEY_RESULT_AGE_LOWER, "")
                setAgeLower(ageLower.toIntOrNull())

                val ageUpper = response.getString(KEY_RESULT_AGE_UPPER, "")
                setAgeUpper(ageUpper.toIntOrNull())

                val mostRecentApprovalDate = response.getString(KEY_RESULT_APPROVAL_DATE, null)
                val mostRecentApprovalDateTimestamp = if (mostRecentApprovalDate != null) {
                    try {
                        // A new formatter is built on each call and pinned to UTC and the US
                        // locale. A "yyyy-MM-dd" value therefore parses to epoch milliseconds at
                        // UTC midnight, whatever the device settings.
                        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                            timeZone = TimeZone.getTimeZone("UTC")
                        }
                        formatter.parse(mostRecentApprovalDate)?.time
                    } catch (e: Exception) {
                        MRGSLog.error("MRGSDSamsungAgeGate couldn't parse $mostRecentApprovalDate as 'mostRecentApprovalDate', cause: ", e)
                        null
                    }
                } else {
                    null
                }
                setMostRecentApprovalDate(mostRecentApprovalDateTimestamp)
            }
        }
    }

    @Throws(Exception::class)
    private fun checkProviderAvailable(context: Context) {
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                "com.sec.android.app.samsungapps",
                PackageManager.GET_META_DATA,
            )
            val version = applicationInfo.metaData?.getFloat(
                "com.sec.android.app.samsungapps.AccountabilityActProvider.version",
                0f,
            )
            // This check fails when the metadata bundle is null, when the key is missing (read as
            // 0), or when the value is below 1.
            if (version == null || version < 1f) {
                throw AgeRangeApiException(
                    ResponseStatus.PLAY_STORE_VERSION_OUTDATED.code,
                    "Samsung Galaxy Store version must be 4.6.03.1 or higher",
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // A store that is not installed gets its own status code, separate from the outdated
            // case above.
            throw AgeRangeApiException(ResponseStatus.PLAY_STORE_NOT_FOUND.code, "Samsung Galaxy Store is not found: ${e.message}")
        }
    }
}
