/*
 * Page where a parent email is entered. It localizes five email placeholders and expands the
 * relative back link into an about:blank URL. Its previous page is the birthday page, which
 * PageRouter uses both for goBack and for any URL from this page that carries no parentEmail
 * parameter.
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
public class EmailPage extends WebPage {

    /**
     * Full form of the back link; the router treats it like any other URL from this page without
     * parentEmail and returns to the birthday page.
     */
    private static final String ACTION_BACK = "about:blank?action=back";
    private static final String PLACEHOLDER_BACK = "?action=back";

    public EmailPage(@NonNull String pageFile, @NonNull String defaultPageFile, @NonNull Localization localization) {
        super(pageFile, defaultPageFile, localization);
    }

    @Nullable
    @Override
    public Class<?> getPreviousPage() {
        return BirthdayPage.class;
    }

    @NonNull
    @Override
    protected List<PlaceHolder> getSupportedHolders() {
        return Arrays.asList(
                PlaceHolder.EMAIL_TITLE,
                PlaceHolder.EMAIL_BODY,
                PlaceHolder.EMAIL_INPUT_HINT,
                PlaceHolder.EMAIL_BTN_SUBMIT,
                PlaceHolder.EMAIL_BTN_BACK
        );
    }

    /**
     * Runs after the base placeholder pass, so the back fragment is rewritten everywhere in the
     * page, including inside translations.
     */
    @NonNull
    @Override
    protected String onLocalizeContent(@NonNull Context context, @NonNull String content) {
        return super.onLocalizeContent(context, content)
                .replace(PLACEHOLDER_BACK, ACTION_BACK);
    }

    @Override
    public void process(@NonNull UrlProcessor processor, @NonNull String url) {
        processor.onProcess(this, url);
    }
}
