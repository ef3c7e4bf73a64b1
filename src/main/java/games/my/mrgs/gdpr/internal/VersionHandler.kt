/*
 * Stores GDPR consent state in one private SharedPreferences file. It keeps what the user agreed
 * to locally (version, publisher and advertising flag) and what the server last reported
 * (agreement version, time and the full compliance JSON). Each method opens the file through
 * getPrefs, so instances hold no state and all share the same data. Writes go through apply(),
 * which queues them asynchronously instead of committing before the method returns.
 */
package games.my.mrgs.gdpr.internal

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.annotation.RestrictTo
import org.json.JSONException
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class VersionHandler {

	private fun getPrefs(context: Context) = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE)

	fun getAgreedPublisher(context: Context): String {
		return getPrefs(context).getString("publisher", "") ?: ""
	}

	/**
	 * Returns -1 when no version has been agreed yet.
	 */
	fun getAgreedVersion(context: Context): Int {
		return getPrefs(context).getInt("version", -1)
	}

	/**
	 * Tries the value as a Long first. If that getter throws, for example because the value was
	 * stored with another type, it retries as an Int. If both fail, it falls back to 0.
	 */
	fun getAgreementTime(context: Context): Long {
		return try {
			getPrefs(context).getLong("ServerTime", 0)
		} catch (ex: Exception) {
			try {
				getPrefs(context).getInt("ServerTime", 0).toLong()
			} catch (ex2: Exception) {
				0L
			}
		}
	}

	/**
	 * Defaults to 1 when no server version has been saved.
	 */
	fun getAgreementVersion(context: Context): Int {
		return getPrefs(context).getInt("ServerVersion", 1)
	}

	/**
	 * Returns null when nothing is stored, when the string is empty, or when the JSON cannot be
	 * parsed.
	 */
	fun getLatestCompliance(context: Context): ComplianceInfo? {
		return try {
			val lastJson = getPrefs(context).getString("latest_compliance", null)
			if (lastJson != null && lastJson.isNotEmpty()) {
				ComplianceInfo(JSONObject(lastJson))
			} else {
				null
			}
		} catch (ex: JSONException) {
			Log.e("MRGSGDPR", "Couldn't read latest compliance")
			null
		}
	}

	fun isAdvertisingAccepted(context: Context): Boolean {
		return getPrefs(context).getBoolean("advertising", false)
	}

	/**
	 * Clears every key, including the server data and the stored region flag.
	 */
	fun reset(context: Context) {
		getPrefs(context).edit().clear().apply()
	}

	/**
	 * A null publisher or advertising value leaves the stored value unchanged, but the version is
	 * always overwritten.
	 */
	fun setAgreedVersion(context: Context, version: Int, publisher: String?, advertising: Boolean? = null) {
		getPrefs(context).edit().let { editor ->
			editor.putInt("version", version)
			if (advertising != null) {
				editor.putBoolean("advertising", advertising)
			}
			if (publisher != null) {
				editor.putString("publisher", publisher)
			}
			editor
		}.apply()
	}

	fun setAgreementVersion(context: Context, compliance: ComplianceInfo) {
		val preferences = getPrefs(context)
		// A stored 0 looks the same as an absent key, so the flag is rewritten while it is 0 and
		// only stays fixed once it is 1. For example, stored 0 with isUnderGDPR true becomes 1,
		// and a later false leaves it at 1.
		val isRegionUndefined = preferences.getInt("MRGS_gdprApplies", 0) == 0
		preferences.edit().let { editor ->
			editor.putInt("ServerVersion", compliance.agreementVersion)
			editor.putLong("ServerTime", compliance.agreementTime)
			editor.putString("latest_compliance", compliance.originalJson.toString())
			if (isRegionUndefined) editor.putInt("MRGS_gdprApplies", if (compliance.isUnderGDPR) 1 else 0)
			editor
		}.apply()
	}
}
