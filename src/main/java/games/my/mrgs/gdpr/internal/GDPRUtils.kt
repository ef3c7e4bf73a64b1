/*
 * Picks the consent page to show and the localization to fill it with, and checks that a named
 * file exists among the app's assets. findSuitableXmlFile dispatches on the show reason and on the
 * agreement's regulation to three helper functions. Each helper prefers a non-empty
 * caller-supplied file name and otherwise returns a built-in default page, so its result is never
 * null. finSuitableLocalization matches the device's default locale first and then falls back to
 * English.
 */
package games.my.mrgs.gdpr.internal

import android.content.Context
import android.util.Log
import androidx.annotation.VisibleForTesting
import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.gdpr.MRGSGDPRLocalization
import games.my.mrgs.gdpr.MRGSGDPRRegulation
import games.my.mrgs.gdpr.MRGSGDPRShowParams
import games.my.mrgs.gdpr.MRGSGDPRShowReason
import java.io.File
import java.util.Locale

const val DEFAULT_LOCALIZATION_LANGUAGE = "en"

/**
 * Throws IllegalStateException when the listing of the file's parent asset directory is null or
 * lacks the file's name. A path with no parent lists the asset root. For example, "pages/a.html"
 * lists "pages" and looks for "a.html". Only that one directory is searched.
 */
internal fun Context.checkAssets(pathname: String) {
    val file = File(pathname)
    val assets = assets.list(file.parent ?: "")
        ?: throw IllegalStateException("assets list is null.")
    if (!assets.contains(file.name)) {
        throw IllegalStateException(" Couldn't find file in assets: $pathname")
    }
}

/**
 * Looks up "language-country" from the default locale first (for example "ko-KR"), then the bare
 * language ("ko"), then "en", and returns null if none match. associateBy keeps the last
 * localization when several share a language key.
 */
fun finSuitableLocalization(localizations: List<MRGSGDPRLocalization>): MRGSGDPRLocalization? {
    val localizationMap = localizations.associateBy { it.language }
    val locale = Locale.getDefault()
    val currentLanguageWithCountry = "${locale.language}-${locale.country}"
    val suitableLocalization: MRGSGDPRLocalization? = with(localizationMap) {
        get(currentLanguageWithCountry) ?: get(locale.language)
    }
    return if (suitableLocalization != null) {
        Log.w("MRGSGDPR", "Find localization for locale: $currentLanguageWithCountry")
        suitableLocalization
    } else {
        val defaultLocalization = localizationMap[DEFAULT_LOCALIZATION_LANGUAGE]
        if (defaultLocalization != null) {
            Log.w("MRGSGDPR", "Find localization for default language: $DEFAULT_LOCALIZATION_LANGUAGE")
            defaultLocalization
        } else {
            val errorMessage = "neither for locale: $currentLanguageWithCountry nor for default language: $DEFAULT_LOCALIZATION_LANGUAGE"
            Log.w("MRGSGDPR", "Couldn't find localization $errorMessage")
            null
        }
    }
}

internal fun findSuitableXmlFile(
    params: MRGSGDPRShowParams,
    reason: MRGSGDPRShowReason,
    agreement: MRGSGDPRAgreement?,
    advertisingShown: Boolean
): String? {
    // Branches are tested in order, so the PIPA check must stay above the generic INITIAL branch
    // or it would never match. Any reason not listed here yields null.
    return when {
        reason == MRGSGDPRShowReason.INITIAL && agreement?.regulation == MRGSGDPRRegulation.PIPA -> {
            if (params.pipaInitialAgreementFile.isNullOrEmpty()) "mrgspipa_advertising.html" else params.pipaInitialAgreementFile
        }

        reason == MRGSGDPRShowReason.INITIAL -> {
            findInitialSuitableXmlFile(params.initialAgreementFile, params.withAdvertising())
        }

        reason == MRGSGDPRShowReason.VERSION_UPDATE -> {
            // The advertising variant is chosen only when the params allow advertising and it was
            // not shown before. For example, withAdvertising true with advertisingShown true gives
            // false, so the plain update page is used.
            val showAdvertising = params.withAdvertising() and advertisingShown.not()
            findUpdateSuitableXmlFile(params.updateAgreementFile, showAdvertising)
        }

        reason == MRGSGDPRShowReason.PUBLISHER_UPDATE -> {
            findPublisherSuitableXmlFile(params.publisherUpdateFile)
        }

        else -> null
    }
}

@VisibleForTesting
fun findInitialSuitableXmlFile(customFile: String?, canShowAdvertising: Boolean): String {
    return when {
        // The `!!` cannot fail here because a false isNullOrEmpty implies the value is non-null.
        // An empty string falls through to the default page.
        customFile.isNullOrEmpty().not() -> customFile!!
        canShowAdvertising -> "mrgsgdpr_advertising.html"
        else -> "mrgsgdpr.html"
    }
}

@VisibleForTesting
fun findPublisherSuitableXmlFile(customFile: String?): String {
    return when {
        customFile.isNullOrEmpty().not() -> customFile!!
        else -> "mrgsgdpr_publisher_update.html"
    }
}

@VisibleForTesting
fun findUpdateSuitableXmlFile(customFile: String?, canShowAdvertising: Boolean): String {
    return when {
        customFile.isNullOrEmpty().not() -> customFile!!
        canShowAdvertising -> "mrgsgdpr_update_advertising.html"
        else -> "mrgsgdpr_update.html"
    }
}
