/*
 * Page shown after a parent email is submitted. It localizes its five check placeholders, then
 * inserts the stored email and expands the two relative action links into about:blank URLs. The
 * router recognizes those URLs by the words changeEmail and sendEmailAgain. Going back from this
 * page leads to the email page.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.coppa.internal.data.Localization;

import java.util.Arrays;
import java.util.List;

@RestrictTo(LIBRARY)
public class CheckResultPage extends WebPage {

    /**
     * Relative link fragments as they appear in the template; onLocalizeContent expands each into
     * its about:blank form.
     */
    private static final String PLACEHOLDER_CHANGE_EMAIL = "?action=changeEmail";
    private static final String PLACEHOLDER_SEND_EMAIL_AGAIN = "?action=sendEmailAgain";

    private static final String PLACEHOLDER_EMAIL = "$COPPA_EMAIL_PLACEHOLDER$";

    private static final String ACTION_CHANGE_EMAIL = "about:blank?action=changeEmail";
    private static final String ACTION_SEND_EMAIL_AGAIN = "about:blank?action=sendEmailAgain";

    /**
     * Set through setEmail, and it must be non-null before getContent runs, because
     * onLocalizeContent replaces the email token with it.
     */
    private String email = null;

    public CheckResultPage(@NonNull String pageFile, @NonNull String defaultPageFile, @NonNull Localization localization) {
        super(pageFile, defaultPageFile, localization);
    }

    @Nullable
    @Override
    public Class<?> getPreviousPage() {
        return EmailPage.class;
    }

    @NonNull
    @Override
    protected List<PlaceHolder> getSupportedHolders() {
        return Arrays.asList(
                PlaceHolder.CHECK_TITLE,
                PlaceHolder.CHECK_BODY,
                PlaceHolder.CHECK_CHANGE_EMAIL,
                PlaceHolder.CHECK_SEND_EMAIL_AGAIN,
                PlaceHolder.CHECK_BTN
        );
    }

    /**
     * The base pass runs first, so the email and link replacements also apply inside inserted
     * translations. For example, "?action=changeEmail" becomes "about:blank?action=changeEmail".
     * The method is final, so subclasses cannot alter this order.
     */
    @NonNull
    @Override
    protected final String onLocalizeContent(@NonNull Context context, @NonNull String content) {
        return super.onLocalizeContent(context, content)
                .replace(PLACEHOLDER_EMAIL, email)
                .replace(PLACEHOLDER_CHANGE_EMAIL, ACTION_CHANGE_EMAIL)
                .replace(PLACEHOLDER_SEND_EMAIL_AGAIN, ACTION_SEND_EMAIL_AGAIN);
    }

    @Override
    public void process(@NonNull UrlProcessor processor, @NonNull String url) {
        processor.onProcess(this, url);
    }

    public void setEmail(@NonNull String email) {
        this.email = email;
    }
}
