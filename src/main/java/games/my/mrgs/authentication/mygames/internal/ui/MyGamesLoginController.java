/*
 * Drives a browser-based OAuth login. The static entry points pack the caller's settings and a
 * result receiver into a bundle, then start either the Custom Tab activity, which builds this
 * controller from that bundle, or a login fragment given the bundle as its arguments. The
 * controller supplies the authorization URL, takes URLs through shouldOverrideUrlLoading,
 * validates the success redirect's query and hands a token or an error to the receiver, which
 * calls the login callback on the main thread. Its whole state can be written to a bundle and read
 * back by the constructor, so the state value survives recreation.
 */
package games.my.mrgs.authentication.mygames.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthToken;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.authentication.internal.Utility;
import games.my.mrgs.authentication.internal.WebViewController;
import games.my.mrgs.authentication.internal.WebViewInterface;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSStringUtils;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyGamesLoginController implements WebViewController {

    /**
     * Result code used for every send; the receiver ignores any other code.
     */
    private static final int LOGIN_RESULT = 1233123;

    private static final String LOGIN_ERROR_KEY = "LOGIN_ERROR_KEY";
    private static final String LOGIN_RESPONSE_KEY = "LOGIN_RESPONSE";

    private static final String LOGIN_RESULT_RECEIVER_KEY = "LOGIN_RESULT_RECEIVER_KEY";
    private static final String CLIENT_ID_KEY = "CLIENT_ID_KEY";
    private static final String APP_ID_KEY = "APP_ID_KEY";
    private static final String APP_NAME_KEY = "APP_NAME_KEY";
    private static final String EXTRA_LOCALE = "locale";
    private static final String SANDBOX_KEY = "SANDBOX_KEY";
    private static final String HIDE_BRAND_KEY = "HIDE_BRAND_KEY";
    private static final String AUTH_BUTTON_KEY = "AUTH_BUTTON_KEY";
    private static final String SIGNUP_EXCLUDE_KEY = "SIGNUP_EXCLUDE_KEY";
    private static final String STATE_KEY = "STATE_KEY";

    private static final String CLIENT_SOURCE_KEY = "CLIENT_SOURCE";
    private static final String WEB_VIEW_SOURCE = "WEB_VIEW";
    private static final String CHROME_TABS_SOURCE = "CHROME_CUSTOM_TAB";

    /**
     * Filled with an optional dev- prefix for sandbox, see createUrlPath.
     */
    private static final String BASE_URL = "https://account.%smy.games/oauth2/";
    /**
     * Filled with the services' host and the app id; this is where the provider's redirect goes.
     */
    private static final String BASE_REDIRECT = "https://%spub/mygamesauth.php?mrgs_id=%s";
    /**
     * Filled with a scheme and the services' host; a URL starting with the result is the one
     * shouldOverrideUrlLoading treats as the end of the login.
     */
    private static final String BASE_LOGIN_SUCCESS_REDIRECT = "%s://%spub/mygamesloginsuccess.php";
    private static final String MY_GMS_HOST = "mygms-";
    private static final String HTTPS_HOST = "https";

    /**
     * Held weakly so a destroyed activity or dialog is not kept alive; close does nothing once it
     * is gone.
     */
    private final WeakReference<WebViewInterface> webView;
    private final ResultReceiver resultReceiver;
    private final String clientId;
    private final String appId;
    private final String appName;
    private final String redirectUrl;
    /**
     * Random value in [0, Integer.MAX_VALUE). It is sent as "state" in the login URL, and the
     * redirect must echo it back unchanged or the login is rejected. Each new instance draws a
     * fresh value; a restored one keeps the value it saved.
     */
    private final String state;
    private final String locale;
    private final String source;
    private final String loginSuccessRedirect;
    private final boolean sandbox;
    private final boolean hideBrand;
    private final String authButton;
    private final ArrayList<String> signupExclude;
    private final String customTabPackage;

    /**
     * Reads the bundle from createArgs plus the entry point's extras, or one written by
     * saveStateToBundle; a missing source defaults to web view and missing booleans to false.
     */
    public MyGamesLoginController(WebViewInterface webViewInterface, Bundle args) {
        this.webView = new WeakReference<>(webViewInterface);
        this.resultReceiver = args.getParcelable(LOGIN_RESULT_RECEIVER_KEY);
        // A saved state value is reused so the redirect of a login begun before recreation still
        // matches.
        this.state = args.getString(STATE_KEY, String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE)));
        this.clientId = args.getString(CLIENT_ID_KEY);
        this.appId = args.getString(APP_ID_KEY);
        this.appName = args.getString(APP_NAME_KEY, null);
        this.redirectUrl = String.format(BASE_REDIRECT, mrgsHost(), appId);
        this.locale = args.getString(EXTRA_LOCALE, null);
        this.source = args.getString(CLIENT_SOURCE_KEY, WEB_VIEW_SOURCE);
        this.sandbox = args.getBoolean(SANDBOX_KEY);
        this.hideBrand = args.getBoolean(HIDE_BRAND_KEY);
        this.authButton = args.getString(AUTH_BUTTON_KEY, null);
        this.signupExclude = args.getStringArrayList(SIGNUP_EXCLUDE_KEY);
        this.customTabPackage = args.getString(CustomTabMainActivity.EXTRA_CHROME_PACKAGE, null);
        if (WEB_VIEW_SOURCE.equals(source)) {
            this.loginSuccessRedirect = String.format(
                    BASE_LOGIN_SUCCESS_REDIRECT,
                    HTTPS_HOST,
                    mrgsHost()
            );
        } else {
            this.loginSuccessRedirect = String.format(
                    BASE_LOGIN_SUCCESS_REDIRECT,
                    MY_GMS_HOST + MRGService.getAppContext().getPackageName(),
                    mrgsHost()
            );
        }
    }

    /**
     * The services' host, as "host/": the login's redirect pages are there.
     */
    private static String mrgsHost() {
        return ((MRGServiceImpl) MRGService.getInstance()).getHost().getHost();
    }

    private static Bundle createArgs(String appId, String clientId, String locale, boolean sandbox, String authButton,
                                     List<String> signupExclude, MRGSLoginCallback callback) {
        Bundle args = new Bundle();
        // The callback travels inside the bundle as a parcelable receiver, so it reaches whichever
        // screen builds the controller from this bundle.
        args.putParcelable(LOGIN_RESULT_RECEIVER_KEY, new LoginResultReceiver(callback));
        args.putString(APP_ID_KEY, appId);
        args.putString(APP_NAME_KEY, MRGSApplication.getInstance().getApplicationBundleName());
        args.putString(CLIENT_ID_KEY, clientId);
        args.putString(EXTRA_LOCALE, locale);
        args.putBoolean(SANDBOX_KEY, sandbox);
        args.putString(AUTH_BUTTON_KEY, authButton);
        // Copied into an ArrayList because the bundle stores only that list type.
        args.putStringArrayList(SIGNUP_EXCLUDE_KEY, new ArrayList<>(signupExclude));
        return args;
    }

    public static void loginInChromeTabs(Activity activity, String appId, String clientId, String locale, boolean sandbox,
                                         String authButton, List<String> signupExclude, String chromePackage,
                                         MRGSLoginCallback callback) {
        Bundle params = createArgs(appId, clientId, locale, sandbox, authButton, signupExclude, callback);
        // The browser package is kept in the params so the activity can open the tab with it and
        // the controller can return it from getCustomTabPackage.
        params.putString(CustomTabMainActivity.EXTRA_CHROME_PACKAGE, chromePackage);
        params.putString(CLIENT_SOURCE_KEY, CHROME_TABS_SOURCE);

        final Intent intent = new Intent(activity, CustomTabMainActivity.class);
        intent.putExtra(CustomTabMainActivity.EXTRA_PARAMS, params);
        activity.startActivity(intent);
    }

    public static void loginInWebView(Activity activity, String appId, String clientId, String locale, boolean hideBrand,
                                      boolean sandbox, String authButton, List<String> signupExclude,
                                      final MRGSLoginCallback callback) {
        final Bundle args = createArgs(appId, clientId, locale, sandbox, authButton, signupExclude, callback);
        args.putString(CLIENT_SOURCE_KEY, WEB_VIEW_SOURCE);
        // hideBrand is set only on this path; the Custom Tab path leaves it false.
        args.putBoolean(HIDE_BRAND_KEY, hideBrand);
        final MyGamesLoginFragment loginFragment = new MyGamesLoginFragment();
        loginFragment.setArguments(args);
        loginFragment.show(activity.getFragmentManager(), "MRGSMyGames");
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Only the success redirect is consumed: it sends one result, token or error, then closes
        // the hosting UI and returns true; any other URL returns false and is left to load.
        if (url.startsWith(loginSuccessRedirect)) {
            try {

                sendLoginResultToReceiver(tryParseResult(url));

            } catch (ParseException e) {
                // Any rejected response, including a provider "error" parameter, is reported as
                // an API error with the parse message.
                sendLoginResultToReceiver(AuthErrors.apiError(e.getMessage()));
            }
            close();
            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order and the first failure throws: provider error, state echo, access
     * token, refresh token, then a positive expires_in.
     */
    private MRGSAccessToken tryParseResult(String url) throws ParseException {
        Bundle values = Utility.parseResponseUri(url);

        String error = values.getString("error");
        if (MRGSStringUtils.isNotEmpty(error)) {
            throw new ParseException(error, 0);
        }

        String receivedState = values.getString("state");
        // Comparing with the stored state rejects a redirect not produced for this login request.
        if (MRGSStringUtils.isEmpty(receivedState)) {
            throw new ParseException("Can not find state in response", 0);
        } else if (!receivedState.equals(state)) {
            throw new ParseException(String.format(Locale.US, "State %s does not match original %s", receivedState, state), 0);
        }

        String accessToken = values.getString("access_token");
        if (MRGSStringUtils.isEmpty(accessToken)) {
            throw new ParseException("Can not find access token in response", 0);
        }

        String refreshToken = values.getString("refresh_token");
        if (MRGSStringUtils.isEmpty(refreshToken)) {
            throw new ParseException("Can not find refresh token in response", 0);
        }

        // A missing expires_in reads as 0 and is rejected like any non-positive value.
        int expiresIn = Integer.parseInt(values.getString("expires_in", "0"));
        if (expiresIn <= 0) {
            throw new ParseException("Can not find expires_in in response", 0);
        }

        // Expiry is absolute: with expires_in 3600 and MRGS.timeUnix() at 1000 it is 4600. The
        // refresh token is stored as the token secret.
        return AuthToken.builder("mygames")
                .withAccessToken(accessToken)
                .withTokenSecret(refreshToken)
                .withExpirationDate(MRGS.timeUnix() + expiresIn)
                .build();
    }

    @Override
    public String getUrl() {
        return createUrlPath();
    }

    private String createUrlPath() {
        // Custom Tab logins add support_scheme=1, web view logins 0.
        final String supportScheme = "&support_scheme=" + (CHROME_TABS_SOURCE.equals(source) ? "1" : "0");

        // support_scheme is appended to the redirect before encoding, so it becomes part of
        // redirect_uri rather than its own parameter; client C and state S give
        // ...?client_id=C&response_type=code&redirect_uri=<encoded redirect>&state=S.
        String args = String.format(
                Locale.US,
                "%s?client_id=%s&response_type=code&redirect_uri=%s&state=%s",
                String.format(BASE_URL, sandbox ? "dev-" : ""),
                clientId,
                Utility.encodeUrl(redirectUrl + supportScheme),
                state);

        if (MRGSStringUtils.isNotEmpty(appName)) {
            args += "&client_name=" + appName;
        }

        if (locale != null) {
            args += "&lang=" + locale;
        }

        // Only the web view source asks the page to disable pop-ups.
        if (WEB_VIEW_SOURCE.equals(source)) {
            args += "&disable_popup=1";
        }
        // The login page's own options: the network shown first, the networks left out, no brand.
        if (MRGSStringUtils.isNotEmpty(authButton)) {
            args += "&show_auth_btn=" + authButton;
        }
        if (signupExclude != null && !signupExclude.isEmpty()) {
            // Entries are joined with commas and encoded as one value; an empty list adds nothing.
            args += "&signup_exclude=" + Utility.encodeUrl(String.join(",", signupExclude));
        }
        if (hideBrand) {
            args += "&hide_brand=1";
        }
        return args;
    }

    @Override
    public void dismiss() {
        // Reports a cancel but does not close any UI; callers close it themselves.
        sendLoginResultToReceiver(AuthErrors.canceled());
    }

    @Override
    public String getCustomTabPackage() {
        return customTabPackage;
    }

    @Override
    public void saveStateToBundle(Bundle outState) {
        // Writes under the same keys the constructor reads, including the state value and the
        // receiver, so a controller built from outState behaves like this one.
        outState.putString(APP_ID_KEY, appId);
        outState.putString(APP_NAME_KEY, appName);
        outState.putString(CLIENT_ID_KEY, clientId);
        outState.putString(CLIENT_SOURCE_KEY, source);
        outState.putString(EXTRA_LOCALE, locale);
        outState.putBoolean(SANDBOX_KEY, sandbox);
        outState.putBoolean(HIDE_BRAND_KEY, hideBrand);
        outState.putString(AUTH_BUTTON_KEY, authButton);
        outState.putStringArrayList(SIGNUP_EXCLUDE_KEY, signupExclude);
        outState.putString(STATE_KEY, state);
        outState.putParcelable(LOGIN_RESULT_RECEIVER_KEY, resultReceiver);
        outState.putString(CustomTabMainActivity.EXTRA_CHROME_PACKAGE, customTabPackage);
    }

    /**
     * Reports an API error with the given message, without closing the UI.
     */
    void dismissWithError(String errorMessage) {
        sendLoginResultToReceiver(AuthErrors.apiError(errorMessage));
    }

    private void close() {
        WebViewInterface webViewInterface = webView.get();
        if (webViewInterface != null) {
            webViewInterface.dismiss();
        }
    }

    /**
     * The bundle holds only the error; with a null error it is empty, which the receiver reports
     * as a cancel.
     */
    private void sendLoginResultToReceiver(MRGSError error) {
        final Bundle info = new Bundle();
        if (error != null) {
            info.putParcelable(LOGIN_ERROR_KEY, error);
        }
        resultReceiver.send(LOGIN_RESULT, info);
    }

    /**
     * Same send as the error overload, but with the token under the response key.
     */
    private void sendLoginResultToReceiver(MRGSAccessToken authInfo) {
        final Bundle info = new Bundle();
        if (authInfo != null) {
            info.putParcelable(LOGIN_RESPONSE_KEY, authInfo);
        }
        resultReceiver.send(LOGIN_RESULT, info);
    }

    private static class LoginResultReceiver extends ResultReceiver {
        private final MRGSLoginCallback callback;

        LoginResultReceiver(MRGSLoginCallback callback) {
            // Posts to the main looper, so the callback always runs on the main thread.
            super(new Handler(Looper.getMainLooper()));
            this.callback = callback;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A token wins; otherwise the error is passed on, and with neither a cancel is
            // reported.
            if (resultCode == LOGIN_RESULT) {
                MRGSAccessToken response = resultData.getParcelable(LOGIN_RESPONSE_KEY);

                // The token is wrapped in credentials tagged with the same name used when the
                // token was built.
                Credentials credentials = new Credentials("mygames");
                if (response != null) {
                    credentials.setAccessToken(response);
                    callback.onSuccess(credentials);
                } else {
                    MRGSError error = resultData.getParcelable(LOGIN_ERROR_KEY);
                    if (error != null) {
                        callback.onError(error);
                    } else {
                        callback.onError(AuthErrors.canceled());
                    }
                }
            }
        }
    }
}
