/*
 * Every field is a non-null string. The type is Parcelable, so a user can be marshalled to bytes
 * and read back, as the MY.GAMES user storage does.
 */
package games.my.mrgs.authentication;

import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A user of a sign-in network, as the network describes them.
 */
public interface MRGSUser extends Parcelable {

    @NonNull String getAvatarUrl();

    @NonNull String getBirthDate();

    @NonNull String getDisplayName();

    @NonNull String getFirstName();

    @NonNull String getFullName();

    @NonNull String getGender();

    @NonNull String getLastName();

    @NonNull String getLocation();

    @NonNull String getMiddleName();

    @NonNull String getNickName();

    @NonNull String getSocialId();

    @NonNull String getUserId();
}
