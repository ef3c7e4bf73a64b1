/*
 * Birthday-entry page: it fills the four birthday placeholders of its HTML template and hands any
 * URL it reports to the router's birthday handler.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.coppa.internal.data.Localization;

import java.util.Arrays;
import java.util.List;

@RestrictTo(LIBRARY)
public class BirthdayPage extends WebPage {

    public BirthdayPage(@NonNull String pageFile, @NonNull String defaultPageFile, @NonNull Localization localization) {
        super(pageFile, defaultPageFile, localization);
    }

    /**
     * Only these tokens are substituted; any other placeholder token in the template stays as
     * literal text.
     */
    @NonNull
    @Override
    protected List<PlaceHolder> getSupportedHolders() {
        return Arrays.asList(
                PlaceHolder.BIRTHDAY_TITLE,
                PlaceHolder.BIRTHDAY_BODY,
                PlaceHolder.BIRTHDAY_BTN_POSITIVE,
                PlaceHolder.BIRTHDAY_BTN_NEGATIVE
        );
    }

    /**
     * Passing this, typed as BirthdayPage, makes the compiler pick the BirthdayPage overload of
     * onProcess.
     */
    @Override
    public void process(@NonNull UrlProcessor processor, @NonNull String url) {
        processor.onProcess(this, url);
    }
}
