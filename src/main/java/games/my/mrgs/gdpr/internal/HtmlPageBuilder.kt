/*
 * Fills an HTML template with localized strings and tags the terms and privacy links with the
 * project id. buildHtml replaces each placeholder that occurs in the template with the matching
 * Localization field, wrapping Korean text in a keep-all paragraph. It then hands the result to
 * modifyTermsLinks, which appends an appId query parameter and, when a host is set, rewrites the
 * default URLs.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.utils.MRGSStringUtils

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class HtmlPageBuilder(
    private val projectId: String,
    private val publisher: String,
    private val html: String,
    private val host: String? = null,
    private val localization: Localization? = null
) {

    /**
     * These are the only links that receive the appId parameter. Other links in the page are left
     * untouched.
     */
    private val privacyLinks = listOf(
        "https://sdk.example/pub/terms.php",
        "https://sdk.example/pub/privacy.php"
    )

    /**
     * Each constant holds the literal dollar-delimited token searched for in the template.
     */
    private enum class PlaceHolder(val placeholder: String) {
        HEADER("\$GDPR_HEADER\$"),
        UPDATE_HEADER("\$GDPR_UPDATE_HEADER\$"),
        TEXT("\$GDPR_TEXT\$"),
        UPDATE_TEXT("\$GDPR_UPDATE_TEXT\$"),
        UPDATE_CHECKBOX("\$GDPR_UPDATE_CHECK_BOX\$"),
        ADVERTISING_TEXT("\$GDPR_ADVERTISING_TEXT\$"),
        ADVERTISING_CHECK_BOX("\$GDPR_ADVERTISING_CHECK_BOX\$"),
        SUBMIT_BUTTON("\$GDPR_SUBMIT_BUTTON\$"),
        CONTINUE_BUTTON("\$GDPR_CONTINUE_BUTTON\$"),
        PUBLISHER_UPDATE_TEXT("\$GDPR_PUBLISHER_UPDATE_TEXT\$")
    }

    private fun Localization.findTextByPlaceholder(placeHolder: PlaceHolder): String {
        return when (placeHolder) {
            PlaceHolder.HEADER -> header
            PlaceHolder.UPDATE_HEADER -> updatedHeader
            PlaceHolder.TEXT -> text
            PlaceHolder.UPDATE_TEXT -> updateText
            PlaceHolder.UPDATE_CHECKBOX -> updateCheckBox
            PlaceHolder.ADVERTISING_TEXT -> advertisingText
            PlaceHolder.ADVERTISING_CHECK_BOX -> advertisingCheckBox
            PlaceHolder.SUBMIT_BUTTON -> submitButton
            PlaceHolder.CONTINUE_BUTTON -> continueButton
            // The publisher update text carries its own token, which is replaced with the trimmed
            // publisher name before insertion.
            PlaceHolder.PUBLISHER_UPDATE_TEXT -> publisherUpdateText.replace("\$GDPR_PUBLISHER\$", publisher.trim())
        }
    }

    /**
     * Returns the input unchanged when projectId or html is empty. A link that already has a
     * query, such as "terms.php?lang=en", becomes "terms.php?appId=42&lang=en". Otherwise only an
     * exactly quoted occurrence gets "?appId=42", so unquoted mentions stay as they are.
     */
    private fun modifyTermsLinks(html: String): String {
        if (projectId.isEmpty()) {
            return html
        }

        if (html.isEmpty()) {
            return html
        }

        var resultHtml: String = html
        privacyLinks.forEach { termsLink ->
            val params = "appId=$projectId"
            resultHtml = if (resultHtml.contains("$termsLink?")) {
                resultHtml.replace("$termsLink?", "$termsLink?$params&")
            } else {
                resultHtml.replace("\"$termsLink\"", "\"$termsLink?$params\"")
            }
        }

        // Host rewriting runs after appId is added, on the already tagged links.
        return if (host.isNullOrEmpty()) {
            resultHtml
        } else {
            MRGSStringUtils.replaceDefaultUrls(resultHtml, host)
        }
    }

    @Suppress("NestedBlockDepth")
    fun buildHtml(): String {
        var modifiedHtml = html
        // Without a localization, the placeholders remain in the page and only the links are
        // modified.
        localization?.let { l ->
            PlaceHolder.values().forEach { placeHolder ->
                if (modifiedHtml.contains(placeHolder.placeholder)) {
                    var str: String = l.findTextByPlaceholder(placeHolder)
                    // Korean text must not be broken inside words
                    if (l.language == "ko") {
                        str = "<p style=\"word-break: keep-all; margin: 0; padding: 0;\">$str</p>"
                    }
                    // replace substitutes every occurrence of the token, not just the first.
                    modifiedHtml = modifiedHtml.replace(placeHolder.placeholder, str)
                }
            }
        }
        return modifyTermsLinks(modifiedHtml)
    }
}
