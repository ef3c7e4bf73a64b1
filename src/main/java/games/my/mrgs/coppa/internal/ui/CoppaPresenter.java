/*
 * Drives the COPPA dialog: it reacts to view events, moves between pages through PageRouter, sends
 * and checks parent emails through the CoppaIml instance, and reports the outcome through
 * ResultHandler to the optional ResultReceiver. Each sent email is cached in CoppaStorage with its
 * token and timestamp. loadContent resumes with the newest cached email, and onCheckResult prunes
 * those whose tokens the server reports as invalid. The view is shared state that onDetach sets to
 * null, so callbacks check it before touching the UI. The reported outcomes are agreement
 * accepted, adult user, user closed and unknown error, and each one ends with the dialog closed.
 */
package games.my.mrgs.coppa.internal.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAException;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.internal.CoppaIml;
import games.my.mrgs.coppa.internal.CoppaStorage;
import games.my.mrgs.coppa.internal.Email;
import games.my.mrgs.coppa.internal.OnResponseCallback;
import games.my.mrgs.coppa.internal.ResultHandler;
import games.my.mrgs.coppa.internal.data.MRGSCheckEmailResult;
import games.my.mrgs.coppa.internal.data.MRGSEmailToken;
import games.my.mrgs.coppa.internal.data.MRGSSendEmailResult;
import games.my.mrgs.coppa.internal.data.UiLocalization;
import games.my.mrgs.coppa.internal.ui.pages.PageRouter;
import games.my.mrgs.coppa.internal.ui.pages.WebPage;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.utils.MRGSCollections;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CoppaPresenter implements Contract.Presenter, PageRouter.OnRoteListener {

    /**
     * Five minutes in seconds (300). sendEmailAgain compares it against the difference between
     * MRGS.timeUnix() values.
     */
    private static final long RESEND_EMAIL_COOLDOWN = TimeUnit.MINUTES.toSeconds(5);
    private static final String EMAIL_REGEX = "^\\S+@\\S+\\.\\S+";
    private static final String TAG = "MRGSCoppaPresenter";

    /**
     * Main-looper handler, so closeDialog always runs its view call on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CoppaOptions coppaOptions;
    private final CoppaStorage storage;
    private final PageRouter pageRouter;
    private final ResultReceiver resultReceiver;

    /**
     * Null after onDetach. Methods and network callbacks check it first, so responses that arrive
     * after the dialog is gone do not touch the UI.
     */
    @Nullable
    private Contract.View view;

    /**
     * Sort of cache. Contains last active email that was used for COPPA check
     */
    @Nullable
    private Email currentActiveEmail = null;
    /**
     * Time of the last successful send in this presenter. It stays 0 until then, which makes the
     * cooldown for the first resend already elapsed.
     */
    private long lastSentEmailTimestamp = 0;

    CoppaPresenter(@NonNull Contract.View view,
                   @NonNull CoppaOptions coppaOptions,
                   @NonNull CoppaStorage storage,
                   @Nullable ResultReceiver resultReceiver) {
        this.view = view;
        this.coppaOptions = coppaOptions;
        this.storage = storage;
        this.resultReceiver = resultReceiver;
        this.pageRouter = new PageRouter(coppaOptions, this);
    }

    /**
     * Stored emails are cleared and the acceptance tracked before the GDPR agreement is recorded
     * for the app id and AGREEMENT_ACCEPTED is sent. The caller closes the view afterwards.
     */
    private void acceptAgreement(@NonNull Context context) {
        storage.clearEmails();
        storage.trackAcceptedEmail();
        MRGSGDPR.getInstance().setUserHasAcceptedAgreement(context, false, true, coppaOptions.getAppId());
        ResultHandler.sendResult(resultReceiver, MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED);
    }

    /**
     * Posts the close to the main thread and checks view when the post runs, because onDetach may
     * have cleared it in between.
     */
    private void closeDialog() {
        handler.post(() -> {
            if (view != null) {
                view.closeDialog();
            }
        });
    }

    /**
     * Picks the stored email with the highest timestamp. On a tie, the one read first is kept. An
     * empty store gives null, which makes loadContent start at the birthday page.
     */
    @Nullable
    private Email findLastUsedEmail() {
        // find last sent email address
        Email result = null;
        for (Email email : storage.readEmails()) {
            if (result == null || email.getTimestamp() > result.getTimestamp()) {
                result = email;
            }
        }
        return result;
    }

    /**
     * Returns true as soon as any token is proceeded; onCheckResult treats a single such token as
     * enough to accept the agreement.
     */
    private boolean hasProceedEmail(@NonNull List<MRGSEmailToken> tokens) {
        for (MRGSEmailToken token : tokens) {
            if (token.isProceeded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adult path: clears the cached emails, records the adult acceptance, reports USER_OVERAGED
     * and closes the view directly rather than through the handler. It does nothing once the view
     * is detached.
     */
    private void openGdpr() {
        if (view != null) {
            storage.clearEmails();
            storage.trackAcceptedAdultUser();

            ResultHandler.sendResult(resultReceiver, MRGSCOPPAShowResult.Reason.USER_OVERAGED);
            view.closeDialog();
        }
    }

    /**
     * Wraps the CoppaIml call, passing the HTML localization's language. On success it makes the
     * returned address and token the current active email and appends it to the stored list before
     * the caller's callback runs, so a later check includes its token. On failure nothing is
     * stored.
     */
    private void sendEmail(@NonNull String email, @NonNull OnResponseCallback<MRGSSendEmailResult> callback) {
        CoppaIml coppa = (CoppaIml) MRGSCOPPA.getInstance();
        coppa.sendEmail(email, coppaOptions.getHtmlLocalization().getLanguage(), new OnResponseCallback<MRGSSendEmailResult>() {
            @Override
            public void onFailure(@NonNull MRGSError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(MRGSSendEmailResult result) {
                CoppaPresenter.this.currentActiveEmail = Email.create(result.getEmail(), result.getToken());

                List<Email> emails = CoppaPresenter.this.storage.readEmails();
                emails.add(CoppaPresenter.this.currentActiveEmail);
                CoppaPresenter.this.storage.writeEmails(emails);

                callback.onSuccess(result);
            }
        });
    }

    private void showAllEmailsExpiredAlert() {
        if (view != null) {
            String title = coppaOptions.getUiLocalization().getTimeout();
            String message = coppaOptions.getUiLocalization().getAllEmailsExpired();
            view.showError(title, message);
        }
    }

    private void showEmailCheckErrorAlert() {
        if (view != null) {
            String title = coppaOptions.getUiLocalization().getError();
            String message = coppaOptions.getUiLocalization().getEmailCheckError();
            view.showError(title, message);
        }
    }

    private void showEmailSendErrorAlert() {
        if (view != null) {
            String title = coppaOptions.getUiLocalization().getError();
            String message = coppaOptions.getUiLocalization().getEmailSendError();
            view.showError(title, message);
        }
    }

    private void showInvalidEmailAlert() {
        if (view != null) {
            String title = coppaOptions.getUiLocalization().getError();
            String message = coppaOptions.getUiLocalization().getInvalidEmail();
            view.showError(title, message);
        }
    }

    /**
     * Builds the cooldown message from the whole minutes left. Example: timeLeft 299 gives 299/60
     * = 4, so the text "4" plus the minutes word is appended; 90 gives 1 and the one-minute text;
     * 45 gives 0 and the less-than-a-minute text. Within the 300-second cooldown, the % 60 changes
     * nothing.
     */
    private void showResendCoolDownEmailExceededAlert(long timeLeft) {
        if (view != null) {
            UiLocalization localization = coppaOptions.getUiLocalization();
            String title = localization.getError();
            long minutesLeft = (timeLeft / 60) % 60;
            String message = localization.getCooldownExceeded();
            if (minutesLeft > 1) {
                String minutes = localization.getMinutes();
                message += " " + minutesLeft + " " + minutes;
            } else if (minutesLeft == 1) {
                String oneMinute = localization.getOneMinute();
                message += " " + oneMinute;
            } else {
                String lessThanMinute = localization.getLessThanMinute();
                message += " " + lessThanMinute;
            }
            view.showError(title, message);
        }
    }

    /**
     * Removes from storage each cached email whose token the server marked invalid, matching by
     * token string and removing the first match per token. It then writes and returns the
     * remaining list. Tokens that are valid, or absent from the cache, change nothing. Example:
     * with cache [A, B], where the server marks A invalid and B valid, the stored and returned
     * list is [B].
     */
    @NonNull
    private List<Email> updateStoredEmails(@NonNull List<MRGSEmailToken> tokens) {
        List<Email> invalidTokens = new ArrayList<>();
        List<Email> cachedTokens = storage.readEmails();
        for (MRGSEmailToken emailToken : tokens) {
            if (emailToken.isValid()) {
                continue;
            }
            for (Email email : cachedTokens) {
                if (email.getToken().equals(emailToken.getToken())) {
                    invalidTokens.add(email);
                    break;
                }
            }
        }
        cachedTokens.removeAll(invalidTokens);
        storage.writeEmails(cachedTokens);
        return cachedTokens;
    }

    /**
     * Shows the loading text, then resumes at the check-result page for the newest cached email,
     * or starts at the birthday page when nothing is cached. onPageChanged hides the loader once
     * the page is shown.
     */
    @Override
    public void loadContent() {
        if (view == null) {
            return;
        }
        view.showLoader(coppaOptions.getUiLocalization().getLoading());
        currentActiveEmail = findLastUsedEmail();
        if (currentActiveEmail != null) {
            pageRouter.shouCheckResult(currentActiveEmail.getEmail());
        } else {
            pageRouter.showBirthday();
        }
    }

    /**
     * Back moves to the previous page while the router has history; at the first page it reports
     * userClosed and closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (pageRouter.canGoBack()) {
            pageRouter.goBack();
        } else {
            ResultHandler.sendError(resultReceiver, MRGSCOPPAException.userClosed());
            closeDialog();
        }
    }

    @Override
    public void onBirthdayChanged(boolean isAdult) {
        if (view == null) {
            return;
        }

        // With restriction on, a minor goes to the restrict page. An adult goes to openGdpr
        // whatever the flag is. A minor without restriction goes to the email page.
        if (coppaOptions.isRestrictEnabled() && !isAdult) {
            pageRouter.showRestrict();
        } else if (isAdult) {
            openGdpr();
        } else {
            pageRouter.showEmail();
        }
    }

    /**
     * Asks the server about all cached tokens in one request. A proceeded token takes priority
     * over any invalid ones and accepts the agreement. Otherwise invalid tokens are pruned; if
     * none remain, the flow restarts at the email page with an expiry alert, and if some remain
     * the user stays on the current page.
     */
    @Override
    public void onCheckResult() {
        if (view == null) {
            return;
        }
        view.showLoader(coppaOptions.getUiLocalization().getChecking());
        List<Email> emails = storage.readEmails();
        List<String> mappedTokens = MRGSCollections.map(emails, Email::getToken);
        CoppaIml coppa = (CoppaIml) MRGSCOPPA.getInstance();
        coppa.checkEmails(mappedTokens, new OnResponseCallback<MRGSCheckEmailResult>() {
            @Override
            public void onFailure(@NonNull MRGSError error) {
                if (view != null) {
                    view.hideLoader();
                    showEmailCheckErrorAlert();
                }
            }

            @Override
            public void onSuccess(MRGSCheckEmailResult result) {
                if (view == null) {
                    return;
                }

                // acceptAgreement needs a Context for the GDPR call, so the result is ignored when
                // the view has none.
                Context context = view.getContext();
                if (context == null) {
                    return;
                }
                List<MRGSEmailToken> tokens = result.getTokens();
                if (hasProceedEmail(tokens)) {
                    acceptAgreement(context);
                    view.closeDialog();
                    return;
                }

                List<Email> allEmails = updateStoredEmails(tokens);
                if (allEmails.isEmpty()) {
                    // Clearing this leaves sendEmailAgain with no address to resend until a new
                    // email is sent.
                    currentActiveEmail = null;
                    // if every email expired, we start a flow over again
                    pageRouter.showEmail();

                    showAllEmailsExpiredAlert();
                }
                view.hideLoader();
            }
        });
    }

    @Override
    public void onDetach() {
        this.view = null;
    }

    /**
     * Validates the address, sends it, then shows the check-result page for the returned address.
     * Empty input or a detached view is ignored. The input is trimmed first so surrounding spaces
     * do not fail the pattern.
     */
    @Override
    public void onHandleEmail(@Nullable String email) {
        if (view == null || MRGSStringUtils.isEmpty(email)) {
            return;
        }
        view.hideKeyboard();

        email = email.trim();

        // in general, we cannot validate email; these are our requirements
        Pattern emailPattern = Pattern.compile(EMAIL_REGEX);
        Matcher matcher = emailPattern.matcher(email);
        if (!matcher.matches()) {
            showInvalidEmailAlert();
            return;
        }

        view.showLoader(coppaOptions.getUiLocalization().getSending());
        sendEmail(email, new OnResponseCallback<MRGSSendEmailResult>() {
            @Override
            public void onFailure(@NonNull MRGSError error) {
                if (view != null) {
                    view.hideLoader();
                    showEmailSendErrorAlert();
                }
            }

            @Override
            public void onSuccess(MRGSSendEmailResult result) {
                // The timestamp is set even if the view has been detached, so the cooldown still
                // applies in this presenter.
                lastSentEmailTimestamp = MRGS.timeUnix();
                if (view != null) {
                    view.hideLoader();
                    pageRouter.shouCheckResult(result.getEmail());
                }
            }
        });
    }

    /**
     * Called by PageRouter when a page is chosen; it hides the loader and shows the page's
     * content. Reading the content can throw, and any Throwable ends the dialog with unknownError.
     */
    @Override
    public void onPageChanged(@NonNull WebPage page) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        try {
            view.hideLoader();
            view.showPage(page.getContent(context));
        } catch (Throwable e) {
            Log.e(TAG, "Could not get a content page", e);
            ResultHandler.sendError(resultReceiver, MRGSCOPPAException.unknownError());
            closeDialog();
        }
    }

    /**
     * A WebView load error is treated as fatal: unknownError is reported and the dialog closes.
     */
    @Override
    public void onReceivedError(@NonNull IOException error) {
        Log.e(TAG, "WebView has exception, so we close dialog", error);
        ResultHandler.sendError(resultReceiver, MRGSCOPPAException.unknownError());
        closeDialog();
    }

    /**
     * Receives each URL that WebClient intercepts and hands it to PageRouter.processUrl.
     */
    @Override
    public void onShouldOverrideUrlLoading(String url) {
        pageRouter.processUrl(url);
    }

    /**
     * Resends to currentActiveEmail, which comes either from loadContent's cached entry or from
     * the last send. Example: for a send at time 1000 and a call at 1120, timeLeft = 1000 + 300 -
     * 1120 = 180, so the alert shows 3 minutes and no request is made. On success, only the
     * timestamp and loader change here; the page stays the same.
     */
    @Override
    public void sendEmailAgain() {
        if (view == null || currentActiveEmail == null) {
            return;
        }

        long timeLeft = (lastSentEmailTimestamp + RESEND_EMAIL_COOLDOWN) - MRGS.timeUnix();
        if (timeLeft > 0) {
            showResendCoolDownEmailExceededAlert(timeLeft);
            return;
        }

        view.showLoader(coppaOptions.getUiLocalization().getSending());
        sendEmail(currentActiveEmail.getEmail(), new OnResponseCallback<MRGSSendEmailResult>() {
            @Override
            public void onFailure(@NonNull MRGSError error) {
                if (view != null) {
                    view.hideLoader();
                    showEmailSendErrorAlert();
                }
            }

            @Override
            public void onSuccess(MRGSSendEmailResult result) {
                lastSentEmailTimestamp = MRGS.timeUnix();
                if (view != null) {
                    view.hideLoader();
                }
            }
        });
    }
}
