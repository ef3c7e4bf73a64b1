package ru.pelraro.mrgservice.mygames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSAuthenticationModule;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.internal.Utility;
import ru.pelraro.mrgservice.internal.WebViewController;
import ru.pelraro.mrgservice.internal.WebViewInterface;
import ru.pelraro.mrgservice.mygames.ui.CustomTabMainActivity;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

/**
 * Drives the My.Games OAuth login in a web view or a Chrome Custom Tab and reports the outcome
 * through a ResultReceiver. Each step that ends the flow sends exactly one result bundle.
 */
public class MyGamesLoginController implements WebViewController {

    private static final int LOGIN_RESULT = 1233123;

    private static final String LOGIN_ERROR_KEY = "LOGIN_ERROR_KEY";
    private static final String LOGIN_RESPONSE_KEY = "LOGIN_RESPONSE";

    private static final String LOGIN_RESULT_RECEIVER_KEY = "LOGIN_RESULT_RECEIVER_KEY";
    private static final String CLIENT_ID_KEY = "CLIENT_ID_KEY";
    private static final String APP_ID_KEY = "APP_ID_KEY";
    private static final String APP_NAME_KEY = "APP_NAME_KEY";
    private static final String EXTRA_LOCALE = "locale";

    private static final String CLIENT_SOURCE_KEY = "CLIENT_SOURCE";
    private static final String WEB_VIEW_SOURCE = "WEB_VIEW";
    private static final String CHROME_TABS_SOURCE = "CHROME_CUSTOM_TAB";

    private static final String BASE_URL = "https://account.my.games/oauth2/";
    private static final String BASE_REDIRECT = "https://%spub/mygamesauth.php?mrgs_id=%s";
    private static final String BASE_LOGIN_SUCCESS_REDIRECT = "%s://%spub/mygamesloginsuccess.php";
    private static final String MY_GMS_HOST = "mygms-";
    private static final String HTTPS_HOST = "https";

    private final WeakReference<WebViewInterface> webView;
    private final ResultReceiver resultReceiver;
    private final String clientId;
    private final String appId;
    private final String appName;
    private final String redirectUrl;
    /**
     * Random value in [0, Integer.MAX_VALUE). It is sent as "state" in the login URL, and the
     * redirect must echo it back unchanged or the login is rejected. Each new instance draws a
     * fresh value.
     */
    private final String state = String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE));
    private final String locale;
    private final String source;
    private final String loginSuccessRedirect;

    public MyGamesLoginController(WebViewInterface webViewInterface, Bundle args) {
        this.webView = new WeakReference<>(webViewInterface);
        this.resultReceiver = args.getParcelable(LOGIN_RESULT_RECEIVER_KEY);
        this.clientId = args.getString(CLIENT_ID_KEY);
        this.appId = args.getString(APP_ID_KEY);
        this.appName = args.getString(APP_NAME_KEY, null);
        this.redirectUrl = String.format(BASE_REDIRECT, MRGService.getMRGSHost().getHost(), appId);
        this.locale = args.getString(EXTRA_LOCALE, null);
        this.source = args.getString(CLIENT_SOURCE_KEY, WEB_VIEW_SOURCE);
        if (WEB_VIEW_SOURCE.equals(source)) {
            // Web view flow: the success page is an ordinary https URL, and
            // shouldOverrideUrlLoading catches it before it loads.
            this.loginSuccessRedirect = String.format(
                    BASE_LOGIN_SUCCESS_REDIRECT,
                    HTTPS_HOST,
                    MRGService.getMRGSHost().getHost()
            );
        } else {
            this.loginSuccessRedirect = String.format(
                    BASE_LOGIN_SUCCESS_REDIRECT,
                    MY_GMS_HOST + MRGService.getAppContext().getPackageName(),
                    MRGService.getMRGSHost().getHost()
            );
        }
    }

    public static void loginInChromeTabs(Activity activity, String appId, String clientId, String locale, MRGSLoginCallback callback) {
        final Intent intent = createChromeTabsLoginIntent(
                activity,
                appId,
                MRGSApplication.instance().getApplicationBundleName(),
                clientId,
                locale,
                callback
        );

        // A null intent means no Chrome package was found, so the caller gets an error instead of
        // an activity launch.
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            callback.onError(MRGSAuthenticationModule.createNoChromePackageError());
        }
    }

    private static Intent createChromeTabsLoginIntent(
            Activity activity,
            String appId,
            String appName,
            String clientId,
            String locale,
            MRGSLoginCallback callback
    ) {

        final MRGSMyGames myGames = MRGSMyGames.getInstance();
        // Without an MRGSMyGames instance or a known Chrome package, an empty string makes the
        // intent builder return null.
        String chromePackage = myGames != null ? myGames.getChromePackage().orElse("") : "";
        if (MRGSStringUtils.isEmpty(chromePackage)) {
            return null;
        }

        Bundle params = new Bundle();
        params.putParcelable(LOGIN_RESULT_RECEIVER_KEY, new LoginResultReceiver(callback));
        params.putString(CustomTabMainActivity.EXTRA_CHROME_PACKAGE, chromePackage);
        params.putString(APP_ID_KEY, appId);
        params.putString(APP_NAME_KEY, appName);
        params.putString(CLIENT_ID_KEY, clientId);
        params.putString(EXTRA_LOCALE, locale);
        params.putString(CLIENT_SOURCE_KEY, CHROME_TABS_SOURCE);

        final Intent intent = new Intent(activity, CustomTabMainActivity.class);
        intent.putExtra(CustomTabMainActivity.EXTRA_PARAMS, params);

        return intent;
    }

    public static void loginInWebView(Activity activity, String appId, String clientId, String locale, final MRGSLoginCallback callback) {
        createLoginFragment(appId, MRGSApplication.instance().getApplicationBundleName(), clientId, locale, callback)
                .show(activity.getFragmentManager(), "MRGSMyGames");
    }

    private static MyGamesLoginFragment createLoginFragment(
            String appId,
            String appName,
            String clientId,
            String locale,
            final MRGSLoginCallback callback) {

        final MyGamesLoginFragment loginFragment = new MyGamesLoginFragment();

        final LoginResultReceiver receiver = new LoginResultReceiver(callback);

        final Bundle args = new Bundle();

        args.putParcelable(LOGIN_RESULT_RECEIVER_KEY, receiver);
        args.putString(APP_ID_KEY, appId);
        args.putString(APP_NAME_KEY, appName);
        args.putString(CLIENT_ID_KEY, clientId);
        args.putString(CLIENT_SOURCE_KEY, WEB_VIEW_SOURCE);
        args.putString(EXTRA_LOCALE, locale);
        loginFragment.setArguments(args);

        return loginFragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Prefix match, so the query string carrying the tokens can follow. Returning true stops
        // the web view from loading the page. Exactly one result is sent, then the UI closes.
        if (url.startsWith(loginSuccessRedirect)) {
            try {

                sendLoginResultToReceiver(tryParseResult(url));

            } catch (ParseException e) {
                // Any rejected response, including a provider "error" parameter, is reported as
                // error 55 with the parse message.
                sendLoginResultToReceiver(new MRGSError(55, e.getMessage()));
            }
            close();
            return true;
        }
        return false;
    }

    private MRGSAuthInfo tryParseResult(String url) throws ParseException {
        Bundle values = Utility.parseResponseUri(url);

        // The checks run in a fixed order. A provider error wins first, then the state check, so
        // tokens are only read from a response tied to this login.
        String error = values.getString("error");
        if (MRGSStringUtils.isNotEmpty(error)) {
            throw new ParseException(error, 0);
        }

        String receivedState = values.getString("state");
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

        // A missing expires_in defaults to "0" and is rejected like a non-positive value.
        int expiresIn = Integer.parseInt(values.getString("expires_in", "0"));
        if (expiresIn <= 0) {
            throw new ParseException("Can not find expires_in in response", 0);
        }

        // The expiry is turned into an absolute time, for example timeUnix 1,000,000 plus
        // expiresIn 3,600 gives 1,003,600.
        return new MRGSAuthInfo(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames, accessToken, refreshToken, MRGS.timeUnix() + expiresIn);
    }

    @Override
    public String getUrl() {
        return createUrlPath();
    }

    private String createUrlPath() {
        // support_scheme is appended before encoding, so it travels inside redirect_uri rather
        // than as a separate parameter. It is "1" only for custom tabs.
        final String supportScheme = "&support_scheme=" + (CHROME_TABS_SOURCE.equals(source) ? "1" : "0");

        String args = String.format(
                Locale.US,
                "%s?client_id=%s&response_type=code&redirect_uri=%s&state=%s",
                BASE_URL,
                clientId,
                Utility.encodeUrl(redirectUrl + supportScheme),
                state);

        if (MRGSStringUtils.isNotEmpty(appName)) {
            args += "&client_name=" + appName;
        }

        if (locale != null) {
            args += "&lang=" + locale;
        }

        // Only the embedded web view asks the page not to open popups.
        if (WEB_VIEW_SOURCE.equals(source)) {
            args += "&disable_popup=1";
        }
        return args;
    }

    @Override
    public void dismiss() {
        // Same code and text as the receiver's fallback for an empty result.
        sendLoginResultToReceiver(new MRGSError(51, "User canceled login"));
    }

    @Override
    public void saveStateToBundle(Bundle outState) {
        outState.putString(APP_ID_KEY, appId);
        outState.putString(APP_NAME_KEY, appName);
        outState.putString(CLIENT_ID_KEY, clientId);
        outState.putString(CLIENT_SOURCE_KEY, WEB_VIEW_SOURCE);
        outState.putParcelable(LOGIN_RESULT_RECEIVER_KEY, resultReceiver);
    }

    void dismissWithError(String errorMessage) {
        sendLoginResultToReceiver(new MRGSError(55, errorMessage));
    }

    private void close() {
        WebViewInterface webViewInterface = webView.get();
        if (webViewInterface != null) {
            webViewInterface.dismiss();
        }
    }

    private void sendLoginResultToReceiver(MRGSError error) {
        final Bundle info = new Bundle();
        if (error != null) {
            info.putParcelable(LOGIN_ERROR_KEY, error);
        }
        // An empty bundle is legal here. The receiver treats "no response and no error" as a user
        // cancel.
        resultReceiver.send(LOGIN_RESULT, info);
    }

    private void sendLoginResultToReceiver(MRGSAuthInfo authInfo) {
        final Bundle info = new Bundle();
        if (authInfo != null) {
            info.putParcelable(LOGIN_RESPONSE_KEY, authInfo);
        }
        resultReceiver.send(LOGIN_RESULT, info);
    }

    private static class LoginResultReceiver extends ResultReceiver {
        private final MRGSLoginCallback callback;

        LoginResultReceiver(MRGSLoginCallback callback) {
            // Posting to the main looper means MRGSLoginCallback always runs on the main thread,
            // whichever thread calls send().
            super(new Handler(Looper.getMainLooper()));
            this.callback = callback;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == LOGIN_RESULT) {
                MRGSAuthInfo response = resultData.getParcelable(LOGIN_RESPONSE_KEY);

                MRGSCredentials credentials = new MRGSCredentials(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames);
                credentials.setAuthInfo(response);
                // The credentials object is built before this check, but it is only passed on when
                // a response is present.
                if (response != null) {
                    callback.onSuccess(credentials);
                } else {
                    MRGSError error = resultData.getParcelable(LOGIN_ERROR_KEY);
                    if (error != null) {
                        callback.onError(error);
                    } else {
                        error = new MRGSError(51, "User canceled login");
                        callback.onError(error);
                    }
                }
            }
        }
    }
}
