/*
 * Implements MyGames sign-in for the SDK by keeping the access token and user in memory and
 * mirroring them into storage keyed by the authentication id, restoring both on construction. A
 * login result flows through OnLoginCallbackProxy, which stores the token, then through
 * OnUserCallbackProxy, which resolves the user, saves it, reports it to MRGSSocial and calls the
 * caller on the UI thread. Token refreshes are coalesced: callers queue in authInfoCallbacks, only
 * the first starts a request, and all are notified when it ends. Hub, subscription and
 * session-token work is delegated to MyGamesKt, whose subscription results return through
 * onSubscribed. Logouts and subscriptions that arrive before a listener is set are held and
 * delivered once a listener registers.
 */
package games.my.mrgs.authentication.mygames.internal;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSSocial;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAuthenticationError;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSMyGamesAuthParams;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AccessTokenStorage;
import games.my.mrgs.authentication.internal.AuthDiagnostic;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthUtils;
import games.my.mrgs.authentication.internal.Credentials;
import games.my.mrgs.authentication.internal.utils.CustomTabsUtils;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage;
import games.my.mrgs.authentication.mygames.internal.request.RefreshTokenRequest;
import games.my.mrgs.authentication.mygames.internal.request.UserRequest;
import games.my.mrgs.authentication.mygames.internal.ui.MyGamesLoginController;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.Consumers;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Built from an app id, an authentication id that keys both the user and token storages, and the
 * MyGames auth params used for host, client id and dev mode.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MyGamesImpl extends MRGSMyGames {

    private static final String DEFAULT_HOST = "https://account.%s/oauth2/";
    private static final String DEFAULT_DOMAIN = "my.games";

    private final String appId;
    private final MRGSMyGamesAuthParams settings;
    private final MyGamesKt kt;
    private final UserStorage userStorage;
    private final AccessTokenStorage authStorage;
    /**
     * Consumed by onAppStart with compareAndSet, so the session-token check starts on the first
     * call at most, even if calls race.
     */
    private final AtomicBoolean isFistCheckTokenAsStart = new AtomicBoolean(true);

    /**
     * While false, getLocale returns null and the login controllers get no locale.
     */
    private boolean isLocalizationEnabled = false;
    /**
     * Set when a failed refresh logs the user out with no listener registered; consumed by
     * setOnExternalLogoutListener.
     */
    private boolean pendingExternalLogout;
    /**
     * Never null: it starts from userStorage.load() and is set back to Optional.empty() on reset.
     */
    private Optional<MRGSUser> userOptional;
    /**
     * Null when logged out; isLoggedIn also needs its access-token string to be non-empty.
     */
    private MRGSAccessToken accessToken;

    /**
     * Subscription credentials that came in while no subscription listener was set; handed over
     * once by setOnSubscriptionListener and dropped by setToken.
     */
    private MRGSCredentials missedSubscriptionCredentials = null;
    private boolean shouldHideBrandOccurrences = false;
    private boolean ignoreCachedSession = false;
    private String showAuthButton = null;
    /**
     * Never null, because setExcludedNetworks swaps a null list for an empty one.
     */
    private List<String> signupExclude = Collections.emptyList();

    /**
     * Callbacks waiting on the running token refresh, guarded by locking the list itself; a
     * non-empty list means a refresh request is in flight.
     */
    private final List<BiConsumer<MRGSAccessToken, MRGSError>> authInfoCallbacks = new ArrayList<>();
    private MRGSAuthentication.OnExternalLogoutListener externalLogoutListener;
    private OnSubscriptionListener subscriptionListener;

    /**
     * Wraps the caller's login callback and stores the new token before the user is resolved, so
     * sendUserInfoToMRGS, which reads the accessToken field, reports the token from this login.
     */
    private class OnLoginCallbackProxy implements MRGSLoginCallback {
        private final MRGSLoginCallback callback;

        OnLoginCallbackProxy(MRGSLoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(@NonNull MRGSCredentials credentials) {
            MRGSLog.vp("MRGSMyGames login success");

            MRGSSocial.onLogin("mygames");

            // Captures the token from this login result for the Credentials it later builds,
            // independent of later changes to the field.
            OnUserCallbackProxy callback = new OnUserCallbackProxy(credentials.getAccessToken(), this.callback);

            setToken(credentials.getAccessToken());

            // With no user in the result, the user is fetched with the new access token; otherwise
            // the given user takes the same success path, so storing and reporting happen in both
            // cases.
            if (credentials.getUser() == null) {
                fetchUser(credentials.getAccessToken().getAccessToken(), callback);
            } else {
                callback.onSuccess(credentials.getUser());
            }
        }

        @Override
        public void onError(@NonNull MRGSError error) {
            MRGSLog.vp("MRGSMyGames login error: " + error);

            // Errors only hop to the UI thread; the stored token and user are left as they were.
            MRGSThreadUtil.runOnUiThread(() -> callback.onError(error));
        }
    }

    /**
     * Ends a login once the user is known, building fresh Credentials with the "mygames" social
     * id, the captured token, the user id and the user.
     */
    private class OnUserCallbackProxy implements MRGSAuthentication.UserCallback {
        private final MRGSAccessToken accessToken;
        private final MRGSLoginCallback callback;

        OnUserCallbackProxy(MRGSAccessToken accessToken, MRGSLoginCallback callback) {
            this.accessToken = accessToken;
            this.callback = callback;
        }

        @Override
        public void onSuccess(@NonNull MRGSUser user) {
            MRGSLog.vp("MRGSMyGames fetch user info success");

            final Credentials credential = new Credentials(getSocialId());
            credential.setAccessToken(accessToken);
            credential.setUserId(user.getUserId());
            credential.setUser(user);

            // Reporting happens before the UI hop; setUser and the caller's onSuccess then run
            // together on the UI thread, so the user is saved before the caller sees it.
            sendUserInfoToMRGS(user);

            MRGSThreadUtil.runOnUiThread(() -> {
                setUser(credential.getUser());
                callback.onSuccess(credential);
            });
        }

        @Override
        public void onError(@NonNull MRGSError error) {
            MRGSLog.vp("MRGSMyGames fetch user info error: " + error);

            MRGSThreadUtil.runOnUiThread(() -> callback.onError(error));
        }
    }

    /**
     * Restores the saved user and token so a session survives restarts, and when that token is
     * usable starts a refresh with a no-op callback.
     */
    public MyGamesImpl(@NonNull String appId, @NonNull String authenticationId, @NonNull MRGSMyGamesAuthParams settings) {
        this.appId = appId;
        this.settings = settings;
        userStorage = UserStorage.createMyGamesStorage(authenticationId);
        authStorage = AccessTokenStorage.createMyGamesStorage(authenticationId);
        userOptional = userStorage.load();
        accessToken = authStorage.readToken(getSocialId());
        // MyGamesKt reports finished subscriptions through onSubscribed, which returns Unit to fit
        // the Kotlin function type.
        kt = new MyGamesKt(appId, settings, (s) -> onSubscribed(s));
        if (isLoggedIn()) {
            // The refresh only contacts the server when the token is almost expired; a failure
            // other than no connection then clears the session and raises an external logout.
            refreshToken(Consumers.<MRGSAccessToken, MRGSError>emptyBiConsumer());
        }
        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).myGamesInitialized();
    }

    private void fetchUser(String accessToken, MRGSAuthentication.UserCallback callback) {
        Uri uri = Uri.parse(getHost());
        String host = uri.getHost();
        boolean sandbox = settings.isDevEnvironment();
        UserRequest userRequest = new UserRequest(appId, accessToken, host, sandbox);
        userRequest.getUser(callback);
    }

    /**
     * Builds a language_COUNTRY tag from the device language: "en" maps to "en_US" and any other
     * code repeats itself upper-cased, so "de" becomes "de_DE".
     */
    @Nullable
    private String getLocale() {
        if (!isLocalizationEnabled) {
            return null;
        }

        final String language = MRGSDevice.getInstance().getLanguage();

        if (MRGSStringUtils.isEmpty(language)) {
            return null;
        }

        if (language.equals("en")) {
            return "en_US";
        }

        return language + "_" + language.toUpperCase();
    }

    /**
     * Delivers the logout on the UI thread when a listener exists; otherwise it only records the
     * logout for the next listener set.
     */
    private void notifyAboutLogout() {
        if (externalLogoutListener != null) {
            MRGSThreadUtil.runOnUiThread(
                    () -> externalLogoutListener.onUserLogout(getSocialId())
            );
        } else {
            pendingExternalLogout = true;
        }
    }

    /**
     * Takes a snapshot and clears the list under the lock, then notifies outside it; clearing
     * marks the refresh as finished, so the next refreshToken call starts a new request.
     */
    private void notifyRefreshToken(@Nullable MRGSAccessToken token, @Nullable MRGSError error) {
        List<BiConsumer<MRGSAccessToken, MRGSError>> callbacks = null;
        synchronized (authInfoCallbacks) {
            callbacks = new ArrayList<>(authInfoCallbacks);
            authInfoCallbacks.clear();
        }
        for (final BiConsumer<MRGSAccessToken, MRGSError> callback : callbacks) {
            MRGSThreadUtil.runOnUiThread(() -> callback.accept(token, error));
        }
    }

    /**
     * Runs when MyGamesKt reports a subscription: saves user and token, reports the login and user
     * info, then hands the credentials to the listener or keeps them.
     */
    private Unit onSubscribed(@NonNull MRGSCredentials credentials) {
        setUser(credentials.getUser());
        // setToken clears missedSubscriptionCredentials, so it has to run before the listener
        // check that may fill that slot again below.
        setToken(credentials.getAccessToken());
        MRGSSocial.onLogin("mygames");
        sendUserInfoToMRGS(credentials.getUser());

        OnSubscriptionListener observer = subscriptionListener;
        if (observer != null) {
            ThreadUtils.runOnUiThread(() -> observer.onSubscribed(credentials));
        } else {
            missedSubscriptionCredentials = credentials;
        }
        return Unit.INSTANCE;
    }

    /**
     * Three outcomes: with no token the callback gets a not-logged-in error, with a token not
     * almost expired it gets the current token at once, otherwise it waits for a shared refresh.
     */
    private void refreshToken(@NonNull final BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSAccessToken accessToken = this.accessToken;
        if (accessToken == null) {
            MRGSLog.d("MRGSMyGames skip refresh token cause: the user is logout");
            callback.accept(null, AuthErrors.notLoggedIn());
            return;
        }

        if (!AuthUtils.isAlmostExpired(accessToken)) {
            MRGSLog.d("MRGSMyGames skip refresh token, cause: Auth data is up-to-date.");
            // Answered on the caller's thread without a request; only queued callbacks are moved
            // to the UI thread.
            callback.accept(this.accessToken, null);
            return;
        }

        // Checking for waiters and adding this callback under one lock ensures just one caller
        // sees an empty list and sends the request.
        boolean hasTasks;
        synchronized (authInfoCallbacks) {
            hasTasks = !authInfoCallbacks.isEmpty();
            authInfoCallbacks.add(callback);
        }

        // A refresh is already running; this callback is notified when it finishes.
        if (hasTasks) {
            return;
        }


        // The refresh sends the token secret, not the access-token string that isLoggedIn checks.
        final String token = this.accessToken.getTokenSecret();
        final String host = Uri.parse(getHost()).getHost();
        final boolean sandbox = settings.isDevEnvironment();
        final RefreshTokenRequest req = new RefreshTokenRequest(appId, token, host, sandbox);

        req.getToken(new MRGSLoginCallback() {
            @Override
            public void onSuccess(@NonNull MRGSCredentials credentials) {
                MRGSLog.vp("MRGSMyGames refresh token success");
                final MRGSAccessToken accessToken = credentials.getAccessToken();
                if (accessToken != null) {
                    setToken(accessToken);
                }
                if (credentials.getUser() != null) {
                    setUser(credentials.getUser());
                }
                // A success carrying no token leaves the old token in place and gives every waiter
                // an "Unknown error".
                final MRGSError error = accessToken == null
                        ? AuthErrors.apiError("Unknown error")
                        : null;
                notifyRefreshToken(accessToken, error);
            }

            @Override
            public void onError(@NonNull MRGSError error) {
                MRGSLog.vp("MRGSMyGames refresh token error: " + error);
                // Any error except no connection is treated as a lost session: token and user are
                // cleared and an external logout raised, while an offline failure keeps the
                // session for a later retry.
                if (error.getErrorCode() != MRGSAuthenticationError.NO_CONNECTION.code) {
                    resetToken();
                    resetUser();
                    notifyAboutLogout();
                }
                notifyRefreshToken(null, error);
            }
        });
    }

    private void resetToken() {
        accessToken = null;
        authStorage.clear();
    }

    private void resetUser() {
        userOptional = Optional.empty();
        userStorage.clear();
    }

    /**
     * Logs at debug level and queues an MRGSMap for MRGSTransferManager, with GET action
     * "HandleException" and a POST holding the message as Description and a fixed Reason.
     */
    private void sendLogToServer(String log) {
        MRGSLog.d(log);
        StringBuffer exceptionMessage = new StringBuffer();
        exceptionMessage.insert(0, log + "\n");
        MRGSMap data = new MRGSMap();
        data.put("GET", new MRGSMap("action", "HandleException"));

        MRGSMap postData = new MRGSMap();
        postData.put("Description", exceptionMessage.toString());
        postData.put("Reason", "Authentication MyGames Log");
        data.put("POST", postData);

        exceptionMessage.setLength(0);
        MRGSTransferManager.addToSendingBuffer(data);
    }

    /**
     * Merges the user bundle with a bundle of the current accessToken field, so the token has to
     * be set before this is called.
     */
    final void sendUserInfoToMRGS(MRGSUser user) {
        Bundle userInfo = AuthUtils.toBundle("mygames", user);
        Bundle tokenInfo = AuthUtils.toBundle(accessToken);
        userInfo.putAll(tokenInfo);
        MRGSSocial.setUserInfo(userInfo);
    }

    /**
     * An account token replaces the MyGamesKt session token, so that one is cleared and its
     * checking stopped; pending subscription credentials are dropped as well.
     */
    private void setToken(@NonNull MRGSAccessToken accessToken) {
        this.accessToken = accessToken;
        authStorage.save(accessToken);
        kt.setSessionToken(null);
        kt.stopSessionTokenChecking();
        missedSubscriptionCredentials = null;
    }

    final void setUser(@NonNull MRGSUser user) {
        userOptional = Optional.of(user);
        userStorage.save(user);
    }

    @Nullable
    public MRGSAccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * The user kept from the login, or null.
     */
    @Nullable
    public MRGSUser getCurrentUser() {
        // Reads memory only and never fetches; the callback overload below also tries storage and
        // the server.
        return userOptional.orElse(null);
    }

    @Override
    public void getCurrentUser(@NonNull final MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();
        if (!isLoggedIn()) {
            callback.onError(AuthErrors.notLoggedIn());
            return;
        }

        // A user in memory is answered at once on the caller's thread.
        if (userOptional.isPresent()) {
            callback.onSuccess(userOptional.get());
            return;
        }

        // Falls back to storage off the main thread, then to a server fetch with the current
        // access token; both results reach the caller on the UI thread.
        MRGSThreadUtil.invokeInBackground(() -> {
            final MRGSUser user = userStorage.load().orElse(null);
            if (user != null) {
                userOptional = Optional.of(user);
                MRGSThreadUtil.runOnUiThread(() -> callback.onSuccess(user));
                return;
            }

            fetchUser(accessToken.getAccessToken(), new MRGSAuthentication.UserCallback() {
                @Override
                public void onSuccess(@NonNull final MRGSUser user) {
                    setUser(user);
                    sendUserInfoToMRGS(user);
                    MRGSThreadUtil.runOnUiThread(() -> callback.onSuccess(user));
                }

                @Override
                public void onError(@NonNull final MRGSError error) {
                    MRGSThreadUtil.runOnUiThread(() -> callback.onError(error));
                }
            });
        });
    }

    @NonNull
    public String getHost() {
        String prefix = settings.isDevEnvironment() ? "dev-" : "";
        String host;
        if (MRGSStringUtils.isEmpty(settings.getHost())) {
            host = String.format(DEFAULT_HOST, prefix + DEFAULT_DOMAIN);
        } else {
            host = settings.getHost();
            if (!host.startsWith("http://") && !host.startsWith("https://")) {
                host = String.format(DEFAULT_HOST, prefix + host);
            }
        }
        return host;
    }

    @Override
    @NonNull
    public String getSocialId() {
        MRGSLog.function();
        return "mygames";
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        getUserAvatar(user, 0, 0, callback);
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();
        MRGSAccessToken accessToken = this.accessToken;
        return accessToken != null && !MRGSStringUtils.isEmpty(accessToken.getAccessToken());
    }

    @Override
    public void isSubscribed(@NonNull BiConsumer<Boolean, MRGSError> callback) {
        kt.isSubscribed(callback);
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        MRGSLog.d("MyGames start login from deprecated method.");
        login(MRGService.getInstance().getCurrentActivity(), callback);
    }

    /**
     * Only clears the local token and user; unlike a failed refresh it raises no external logout.
     */
    @Override
    public void logout() {
        MRGSLog.function();
        resetToken();
        resetUser();
    }

    void onAppStart() {
        // Runs on the first call only, and only starts the MyGamesKt session-token check when no
        // account token is present.
        if (isFistCheckTokenAsStart.compareAndSet(true, false) && !isLoggedIn()) {
            kt.restoreAndRunSessionTokenChecking();
        }
    }

    @Override
    public void openHub() {
        openHub(null);
    }

    @Override
    public void setExcludedNetworks(@Nullable List<String> excludedNetworks) {
        MRGSLog.function();
        signupExclude = excludedNetworks == null ? Collections.emptyList() : excludedNetworks;
    }

    @Override
    public void setHideBrandOccurrences(boolean hideBrandOccurrences) {
        MRGSLog.function();
        shouldHideBrandOccurrences = hideBrandOccurrences;
    }

    @Override
    public void setIgnoreCachedSession(boolean ignoreCachedSession) {
        MRGSLog.function();
        this.ignoreCachedSession = ignoreCachedSession;
    }

    public void setLocalisationEnabled(boolean enable) {
        MRGSLog.function();
        isLocalizationEnabled = enable;
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        MRGSLog.function();
        externalLogoutListener = listener;
        // A pending logout is delivered at once on the calling thread and then cleared, so it
        // fires only once.
        if (pendingExternalLogout && listener != null) {
            listener.onUserLogout(getSocialId());
            pendingExternalLogout = false;
        }
    }

    @Override
    public void setOnSubscriptionListener(@Nullable OnSubscriptionListener observer) {
        MRGSLog.d("MRGSMyGamesAuth#setOnSubscriptionListener - " + observer);
        subscriptionListener = observer;
        MRGSCredentials credentials = missedSubscriptionCredentials;
        // Missed credentials are cleared before being posted to the UI thread, so they reach
        // exactly one listener.
        if (observer != null && credentials != null) {
            missedSubscriptionCredentials = null;
            ThreadUtils.runOnUiThread(() -> observer.onSubscribed(credentials));
        }
    }

    @Override
    public void setPrimaryNetwork(@Nullable String snsName) {
        MRGSLog.function();
        showAuthButton = snsName;
    }

    @Override
    public boolean shouldHideBrandOccurrences() {
        MRGSLog.function();
        return shouldHideBrandOccurrences;
    }

    @Override
    public boolean shouldIgnoreCachedSession() {
        MRGSLog.function();
        return ignoreCachedSession;
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();

        // A null callback fails here before any work; a null activity, as from the overload using
        // the current activity, is reported to the callback instead.
        Preconditions.checkNotNull(callback, "MRGSLoginCallback cannot be null.");

        if (activity == null) {
            callback.onError(AuthErrors.apiError("No activity attached."));
            return;
        }

        final String clientId = settings.getClientId();
        final boolean sandbox = settings.isDevEnvironment();
        final OnLoginCallbackProxy loginCallback = new OnLoginCallbackProxy(callback);

        try {
            String customTabsPackage = CustomTabsUtils.getPackage(activity);

            // The web view is used when brand occurrences must be hidden or no Custom Tabs package
            // was found; otherwise Custom Tabs opens with that package.
            if (shouldHideBrandOccurrences || !MRGSStringUtils.isNotEmpty(customTabsPackage)) {
                MyGamesLoginController.loginInWebView(
                        activity,
                        appId,
                        clientId,
                        getLocale(),
                        shouldHideBrandOccurrences,
                        sandbox,
                        showAuthButton,
                        signupExclude,
                        loginCallback);
            } else {
                MyGamesLoginController.loginInChromeTabs(
                        activity,
                        appId,
                        clientId,
                        getLocale(),
                        sandbox,
                        showAuthButton,
                        signupExclude,
                        customTabsPackage,
                        loginCallback);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException is treated as a destroyed activity: logged, queued to the
            // server, and reported to the caller directly rather than on the UI thread.
            String errorMessage = "Activity : " + activity.getClass() + " has been destroyed";
            MRGSLog.vp(errorMessage);
            sendLogToServer(errorMessage + " " + e.getMessage());
            callback.onError(AuthErrors.apiError(errorMessage));
        }
    }

    @Override
    public void openHub(@Nullable final MRGSMyGamesHubPage page) {
        openHub(page, null);
    }

    @Override
    public void getAccessToken(@NonNull final BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "callback cannot be null.");
        // Goes through refreshToken, so the callback may be answered at once or only after a
        // shared refresh ends.
        refreshToken(callback);
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();
        // Avatars are not offered for MyGames, so every call ends in a not-supported error,
        // whatever the size.
        callback.onError(AuthErrors.notSupported("Avatar not supported for MyGames login."));
    }

    @Override
    public void login(@NonNull Activity activity, @Nullable List<String> permissions, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        // The permissions list is ignored for MyGames.
        login(activity, callback);
    }

    @Override
    public void login(@Nullable List<String> permissions, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        login(callback);
    }

    @Override
    public void openHub(@Nullable MRGSMyGamesHubPage page, @Nullable String placement) {
        MRGSUser user = userOptional.orElse(null);
        MRGSAccessToken token = getAccessToken();
        // A page kept from a store link is opened in place of the one asked for, once.
        if (kt.hasPendingOpenPage()) {
            kt.checkExistOpenPage(user, token);
            return;
        }
        kt.openHub(page, user, token, placement);
    }

    @Override
    public void subscribe(
            @NonNull Activity activity,
            @Nullable String placement
    ) {
        subscribe(activity, placement, null);
    }

    @Override
    public void subscribe(@NonNull Activity activity, @Nullable String placement, @Nullable Consumer<MRGSError> onOffer) {
        // Wraps the nullable Consumer into the Kotlin function MyGamesKt expects; with null, offer
        // errors are dropped.
        Function1<MRGSError, Unit> offerWrapper = (e) -> {
            if (onOffer != null) {
                onOffer.accept(e);
            }
            return Unit.INSTANCE;
        };
        kt.subscribe(activity, placement, offerWrapper);
    }

    @Override
    public void subscribe(@NonNull Activity activity, @Nullable Consumer<MRGSError> onError) {
        subscribe(activity, null, onError);
    }

    @Override
    public void subscribe(@NonNull Activity activity) {
        subscribe(activity, null, null);
    }

    @Override
    public void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback) {
        // Answered synchronously on the caller's thread, with no error.
        callback.accept(isLoggedIn(), null);
    }
}
