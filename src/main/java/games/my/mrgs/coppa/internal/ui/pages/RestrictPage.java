/*
 * Restriction page: it localizes its title, body and back-button placeholders. It has no previous
 * page, so canGoBack is false while it is shown.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.coppa.internal.data.Localization;

import java.util.Arrays;
import java.util.List;

@RestrictTo(LIBRARY)
public class RestrictPage extends WebPage {

    public RestrictPage(@NonNull String pageFile, @NonNull String defaultPageFile, @NonNull Localization localization) {
        super(pageFile, defaultPageFile, localization);
    }

    @NonNull
    @Override
    protected List<PlaceHolder> getSupportedHolders() {
        return Arrays.asList(
                PlaceHolder.RESTRICT_TITLE,
                PlaceHolder.RESTRICT_BODY,
                PlaceHolder.RESTRICT_BTN_BACK
        );
    }

    /**
     * Dispatches to the RestrictPage overload of onProcess, which sends the router back to the
     * birthday page.
     */
    @Override
    public void process(@NonNull UrlProcessor processor, @NonNull String url) {
        processor.onProcess(this, url);
    }
}
