/*
 * Base for the HTML pages. getContent reads a page from the app's assets and falls back to a
 * default asset when the configured one yields empty content. onLocalizeContent then swaps
 * placeholder tokens for Localization strings. Subclasses choose the applicable tokens through
 * getSupportedHolders, may add extra replacements by overriding onLocalizeContent, and report URLs
 * through process to a UrlProcessor. getPreviousPage defaults to null, which makes hasPreviousPage
 * false.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.coppa.internal.data.Localization;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.InputStream;
import java.util.List;

@RestrictTo(LIBRARY)
public abstract class WebPage {

    private static final String TAG = "MRGSCoppaDialog";

    /**
     * Asset-relative paths passed to AssetManager.open; defaultPageFile is read only when pageFile
     * yields empty content.
     */
    private final String pageFile;
    private final String defaultPageFile;

    private final Localization localization;

    public WebPage(@NonNull String pageFile, @NonNull String defaultPageFile, @NonNull Localization localization) {
        this.pageFile = pageFile;
        this.defaultPageFile = defaultPageFile;
        this.localization = localization;
    }

    /**
     * Maps each placeholder to its Localization getter; the default branch throws only for an enum
     * constant that has no case here.
     */
    @NonNull
    private String findTranslation(@NonNull PlaceHolder placeHolder) {
        switch (placeHolder) {
            case BIRTHDAY_TITLE:
                return localization.getBirthdayTitle();
            case BIRTHDAY_BODY:
                return localization.getBirthdayBody();
            case BIRTHDAY_BTN_POSITIVE:
                return localization.getBirthdayBtnPositive();
            case BIRTHDAY_BTN_NEGATIVE:
                return localization.getBirthdayBtnNegative();

            case CHECK_TITLE:
                return localization.getCheckTitle();
            case CHECK_BODY:
                return localization.getCheckBody();
            case CHECK_CHANGE_EMAIL:
                return localization.getCheckChangeEmail();
            case CHECK_SEND_EMAIL_AGAIN:
                return localization.getCheckSendEmailAgain();
            case CHECK_BTN:
                return localization.getCheckBtn();

            case EMAIL_TITLE:
                return localization.getEmailTitle();
            case EMAIL_BODY:
                return localization.getEmailBody();
            case EMAIL_INPUT_HINT:
                return localization.getEmailInputHint();
            case EMAIL_BTN_SUBMIT:
                return localization.getEmailBtnSubmit();
            case EMAIL_BTN_BACK:
                return localization.getEmailBtnBack();

            case RESTRICT_TITLE:
                return localization.getRestrictTitle();
            case RESTRICT_BODY:
                return localization.getRestrictBody();
            case RESTRICT_BTN_BACK:
                return localization.getRestrictBtnBack();
            default:
                throw new IllegalStateException("Unknown placeholder: " + placeHolder.placeholder);
        }
    }

    /**
     * Try-with-resources closes the stream on both paths. Any failure, such as a missing asset, is
     * logged and turned into null instead of propagating.
     */
    @Nullable
    private String readContent(@NonNull Context context, @NonNull String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return MRGSStreamUtils.streamToString(in);
        } catch (Exception e) {
            Log.e(TAG, "Could not open COPPA file: " + pageFile, e);
        }
        return null;
    }

    /**
     * Reads from assets on every call, so subclass state set in between, like the check page's
     * email, appears in the next result.
     */
    @NonNull
    final public String getContent(@NonNull Context context) throws AssertionError {
        String result = readContent(context, pageFile);
        if (MRGSStringUtils.isEmpty(result)) {
            result = readContent(context, defaultPageFile);
        }
        return onLocalizeContent(context, result);
    }

    @Nullable
    public Class<?> getPreviousPage() {
        return null;
    }

    public boolean hasPreviousPage() {
        return getPreviousPage() != null;
    }

    /**
     * Tokens the page does not list stay as literal text, and String.replace substitutes every
     * occurrence of a listed token. For example, with a line separator of \n, the translation
     * "Line one\nLine two" becomes "Line one<br>Line two".
     */
    @NonNull
    protected String onLocalizeContent(@NonNull Context context, @NonNull String content) {
        // Tokens are replaced in list order, so a translation that contains a later token's text
        // has that text replaced as well.
        for (PlaceHolder holder : getSupportedHolders()) {
            if (content.contains(holder.placeholder)) {
                final String translation = findTranslation(holder)
                        .replaceAll(System.lineSeparator(), "<br>");
                content = content.replace(holder.placeholder, translation);
            }
        }
        return content;
    }

    @NonNull
    protected abstract List<PlaceHolder> getSupportedHolders();

    public abstract void process(@NonNull UrlProcessor processor, @NonNull String url);

    /**
     * Each constant holds the exact token text searched for in the HTML template.
     */
    protected enum PlaceHolder {
        BIRTHDAY_TITLE("$COPPA_BIRTHDAY_TITLE$"),
        BIRTHDAY_BODY("$COPPA_BIRTHDAY_BODY$"),
        BIRTHDAY_BTN_POSITIVE("$COPPA_BIRTHDAY_BTN_POSITIVE$"),
        BIRTHDAY_BTN_NEGATIVE("$COPPA_BIRTHDAY_BTN_NEGATIVE$"),

        CHECK_TITLE("$COPPA_CHECK_TITLE$"),
        CHECK_BODY("$COPPA_CHECK_BODY$"),
        CHECK_CHANGE_EMAIL("$COPPA_CHECK_CHANGE_EMAIL$"),
        CHECK_SEND_EMAIL_AGAIN("$COPPA_CHECK_SEND_EMAIL_AGAIN$"),
        CHECK_BTN("$COPPA_CHECK_BTN$"),

        EMAIL_TITLE("$COPPA_EMAIL_TITLE$"),
        EMAIL_BODY("$COPPA_EMAIL_BODY$"),
        EMAIL_INPUT_HINT("$COPPA_EMAIL_INPUT_HINT$"),
        EMAIL_BTN_SUBMIT("$COPPA_EMAIL_BTN_SUBMIT$"),
        EMAIL_BTN_BACK("$COPPA_EMAIL_BTN_BACK$"),

        RESTRICT_TITLE("$COPPA_RESTRICT_TITLE$"),
        RESTRICT_BODY("$COPPA_RESTRICT_BODY$"),
        RESTRICT_BTN_BACK("$COPPA_RESTRICT_BTN_BACK$");

        final String placeholder;

        PlaceHolder(String placeholder) {
            this.placeholder = placeholder;
        }
    }
}
