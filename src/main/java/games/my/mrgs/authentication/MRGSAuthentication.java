/*
 * Declares what each sign-in network offers. Login, token, user and avatar results come back
 * through callbacks, while getSocialId and one isLoggedIn overload answer directly. The four login
 * overloads differ only in whether an Activity and a permission list are passed, and the list may
 * be null.
 */
package games.my.mrgs.authentication;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.List;

/**
 * A sign-in network: login, its user and access token, logout.
 */
public interface MRGSAuthentication {

    interface UserCallback {
        void onSuccess(@NonNull MRGSUser user);

        void onError(@NonNull MRGSError error);
    }

    interface OnExternalLogoutListener {
        void onUserLogout(@NonNull String socialId);
    }

    @NonNull String getSocialId();

    boolean isLoggedIn();

    void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback);

    void login(@NonNull MRGSLoginCallback callback);

    void login(@Nullable List<String> permissions, @NonNull MRGSLoginCallback callback);

    void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback);

    void login(@NonNull Activity activity, @Nullable List<String> permissions, @NonNull MRGSLoginCallback callback);

    void logout();

    void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback);

    void getCurrentUser(@NonNull UserCallback callback);

    void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback);

    /**
     * The overload without a size leaves the avatar size to the implementation.
     */
    void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback);

    /**
     * Accepts null.
     */
    void setOnExternalLogoutListener(@Nullable OnExternalLogoutListener listener);
}
