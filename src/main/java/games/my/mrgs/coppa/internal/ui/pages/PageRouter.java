/*
 * Keeps one instance of each of the four pages, keyed by class, and tracks which one is shown.
 * Show methods and goBack swap the current page and report it through onPageChanged. processUrl
 * lets the current page call back into its matching onProcess overload, which either switches
 * pages or raises a listener event. Pages are built once in the constructor, so their state
 * persists across visits.
 */
package games.my.mrgs.coppa.internal.ui.pages;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

import android.net.UrlQuerySanitizer;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.coppa.internal.data.Localization;
import games.my.mrgs.coppa.internal.ui.CoppaOptions;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.HashMap;
import java.util.Map;

@RestrictTo(LIBRARY)
public final class PageRouter implements UrlProcessor {

    /**
     * Filled once by prepareRoutes; a lookup by any other class returns null, which changePage
     * ignores.
     */
    private final Map<Class<?>, WebPage> pages = new HashMap<>();

    private final CoppaOptions coppaOptions;
    private final OnRoteListener listener;

    /**
     * Null until the first successful page switch; processUrl and goBack do nothing while it is
     * null.
     */
    private WebPage currentPage;

    public PageRouter(@NonNull CoppaOptions coppaOptions, @NonNull OnRoteListener listener) {
        this.coppaOptions = coppaOptions;
        this.listener = listener;
        this.prepareRoutes();
    }

    /**
     * A null page leaves both the current page and the listener untouched, so a missing route is a
     * silent no-op.
     */
    private void changePage(@Nullable WebPage page) {
        if (page != null) {
            this.currentPage = page;
            this.listener.onPageChanged(page);
        }
    }

    /**
     * True when the whole string matches Patterns.WEB_URL; every onProcess handler ignores such
     * URLs.
     */
    private boolean handleRealUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Each page gets its configured file from CoppaOptions plus a fixed asset path, which
     * WebPage.getContent reads when the configured file yields empty content. All four pages share
     * one Localization.
     */
    private void prepareRoutes() {
        final Localization localization = coppaOptions.getHtmlLocalization();
        pages.put(BirthdayPage.class, new BirthdayPage(coppaOptions.getBirthdayFile(), "coppa/mrgscoppa_birthday.html", localization));
        pages.put(EmailPage.class, new EmailPage(coppaOptions.getEmailFile(), "coppa/mrgscoppa_email.html", localization));
        pages.put(CheckResultPage.class, new CheckResultPage(coppaOptions.getCheckFile(), "coppa/mrgscoppa_check.html", localization));
        pages.put(RestrictPage.class, new RestrictPage(coppaOptions.getRestrictFile(), "coppa/mrgscoppa_restrict.html", localization));
    }

    public boolean canGoBack() {
        return this.currentPage != null && this.currentPage.hasPreviousPage();
    }

    public void goBack() {
        if (this.currentPage != null) {
            final Class<?> previous = this.currentPage.getPreviousPage();
            final WebPage page = pages.get(previous);
            changePage(page);
        }
    }

    @Override
    public void onProcess(@NonNull BirthdayPage page, @Nullable String url) {
        // Any non-empty URL that is not a web URL ends the birthday step. If the URL contains
        // overAged anywhere, the listener receives true; otherwise it receives false.
        if (!(handleRealUrl(url)) && MRGSStringUtils.isNotEmpty(url)) {
            final boolean showRestrict = url.contains("overAged");
            listener.onBirthdayChanged(showRestrict);
        }
    }

    public void processUrl(@Nullable String url) {
        if (currentPage != null) {
            currentPage.process(this, url);
        }
    }

    /**
     * The email is stored on the shared CheckResultPage before the switch, so the next getContent
     * renders it.
     */
    public void shouCheckResult(@NonNull String email) {
        final CheckResultPage page = (CheckResultPage) pages.get(CheckResultPage.class);
        page.setEmail(email);
        Log.d("MRGSCOPPA.Navigation", "show page: check result");
        changePage(page);
    }

    public void showBirthday() {
        final WebPage page = pages.get(BirthdayPage.class);
        Log.d("MRGSCOPPA.Navigation", "show page: birthday");
        changePage(page);
    }

    public void showEmail() {
        final WebPage page = pages.get(EmailPage.class);
        Log.d("MRGSCOPPA.Navigation", "show page: email");
        changePage(page);
    }

    public void showRestrict() {
        final WebPage page = pages.get(RestrictPage.class);
        Log.d("MRGSCOPPA.Navigation", "show page: restrict result");
        changePage(page);
    }

    @Override
    public void onProcess(@NonNull EmailPage page, @Nullable String url) {
        if (!handleRealUrl(url) && MRGSStringUtils.isNotEmpty(url)) {
            // No parameter names are registered, so unregistered parameters must be allowed or
            // parentEmail would be discarded during parsing.
            final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.parseUrl(url);
            // When parentEmail is present, its value goes to the listener. Any other URL, such as
            // the back link, returns to the page's previous page, the birthday page.
            if (sanitizer.hasParameter("parentEmail")) {
                final String email = sanitizer.getValue("parentEmail");
                listener.onHandleEmail(email);
            } else {
                final WebPage previousPage = pages.get(page.getPreviousPage());
                Log.d("MRGSCOPPA.Navigation", "show page: birthday");
                changePage(previousPage);
            }
        }
    }

    @Override
    public void onProcess(@NonNull CheckResultPage page, @Nullable String url) {
        if (!handleRealUrl(url) && MRGSStringUtils.isNotEmpty(url)) {
            // The words are checked in this order; a URL containing none of the three does
            // nothing.
            if (url.contains("changeEmail")) {
                final WebPage currentPage = pages.get(EmailPage.class);
                changePage(currentPage);
            } else if (url.contains("sendEmailAgain")) {
                listener.sendEmailAgain();
            } else if (url.contains("checkConfirm")) {
                listener.onCheckResult();
            }
        }
    }

    @Override
    public void onProcess(@NonNull RestrictPage page, @Nullable String url) {
        // Any URL that is not a web URL, including an empty one, returns to the birthday page.
        if (!handleRealUrl(url)) {
            final WebPage birthdayPage = pages.get(BirthdayPage.class);
            changePage(birthdayPage);
        }
    }

    /**
     * onPageChanged fires on every successful page switch; the other callbacks come only from URL
     * handling.
     */
    public interface OnRoteListener {
        void onBirthdayChanged(boolean showRestrict);

        void onCheckResult();

        void onHandleEmail(@Nullable String email);

        void onPageChanged(@NonNull WebPage newPage);

        void sendEmailAgain();
    }
}
