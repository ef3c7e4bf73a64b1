/*
 * Holds a signed-in user's profile as an MRGSUser. Builder requires a user id and a social id and
 * turns every other unset field into an empty string, so a built user holds no nulls. Equality and
 * hash code use only userId. Parceling writes ten fields in a fixed order that the Parcel
 * constructor reads back. socialId is not among them, so a user restored from a parcel has an
 * empty social id.
 */
package games.my.mrgs.authentication.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AuthUser implements MRGSUser {

    @NonNull
    private final String userId;
    @NonNull
    private final String nickName;
    @NonNull
    private final String firstName;
    @NonNull
    private final String lastName;
    @NonNull
    private final String middleName;
    @NonNull
    private final String fullName;
    @NonNull
    private final String birthDate;
    @NonNull
    private final String gender;
    @NonNull
    private final String avatarUrl;
    @NonNull
    private final String location;
    @NonNull
    private final String socialId;

    private AuthUser(@NonNull Builder builder) {
        userId = builder.userId;
        nickName = builder.nickName;
        firstName = builder.firstName;
        lastName = builder.lastName;
        middleName = builder.middleName;
        fullName = builder.fullName;
        birthDate = builder.birthDate;
        gender = builder.gender;
        avatarUrl = builder.avatarUrl;
        location = builder.location;
        socialId = builder.socialId;
    }

    @NonNull
    public static Builder builder(@NonNull String userId, @NonNull String socialId) {
        return new Builder(userId, socialId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two users with the same userId are equal even if their names or socialId differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        AuthUser that = (AuthUser) obj;
        return this.userId.equals(that.userId);
    }

    @NonNull
    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @NonNull
    @Override
    public String getBirthDate() {
        return birthDate;
    }

    /**
     * Fallback order: fullName, then firstName with lastName, then firstName alone, then nickName,
     * then "No Name"; e.g. fullName "", firstName "Ann", lastName "Lee" gives "Ann Lee", and
     * lastName is never used without firstName.
     */
    @NonNull
    @Override
    public String getDisplayName() {
        if (MRGSStringUtils.isNotEmpty(fullName)) {
            return fullName;
        }

        if (MRGSStringUtils.isNotEmpty(firstName)) {
            if (MRGSStringUtils.isNotEmpty(lastName)) {
                return firstName + " " + lastName;
            } else {
                return firstName;
            }
        }

        if (MRGSStringUtils.isNotEmpty(nickName)) {
            return nickName;
        }

        return "No Name";
    }

    @NonNull
    @Override
    public String getFirstName() {
        return firstName;
    }

    @NonNull
    @Override
    public String getFullName() {
        return fullName;
    }

    @NonNull
    @Override
    public String getGender() {
        return gender;
    }

    @NonNull
    @Override
    public String getLastName() {
        return lastName;
    }

    @NonNull
    @Override
    public String getLocation() {
        return location;
    }

    @NonNull
    @Override
    public String getMiddleName() {
        return middleName;
    }

    @NonNull
    @Override
    public String getNickName() {
        return nickName;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

    @NonNull
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Uses the same single field as equals, so users behave as HashMap or HashSet keys by id
     * alone.
     */
    @Override
    public int hashCode() {
        return userId.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSUser{" +
                "userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", fullName='" + fullName + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", gender='" + gender + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", location='" + location + '\'' +
                ", socialId=" + socialId +
                '}';
    }

    /**
     * The order differs from the field declarations (fullName before firstName, location before
     * gender); the Parcel constructor reads in this same order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userId);
        parcel.writeString(nickName);
        parcel.writeString(fullName);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(middleName);
        parcel.writeString(birthDate);
        parcel.writeString(location);
        parcel.writeString(gender);
        parcel.writeString(avatarUrl);
    }

    /**
     * Typed as MRGSUser rather than AuthUser, so it fits where a Creator of MRGSUser is expected.
     */
    public static final Parcelable.Creator<MRGSUser> CREATOR = new Parcelable.Creator<MRGSUser>() {
        public MRGSUser createFromParcel(Parcel in) {
            return new AuthUser(in);
        }

        public MRGSUser[] newArray(int size) {
            return new MRGSUser[size];
        }
    };

    /**
     * No checks run here, unlike Builder.build(); values come back as written, and socialId is set
     * to "" because writeToParcel does not store it.
     */
    private AuthUser(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        fullName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        middleName = in.readString();
        birthDate = in.readString();
        location = in.readString();
        gender = in.readString();
        avatarUrl = in.readString();
        socialId = "";
    }

    /**
     * The setters accept null, and build() later replaces each null with "".
     */
    public static final class Builder {

        @NonNull
        private final String userId;
        @NonNull
        private final String socialId;
        @Nullable
        private String nickName;
        @Nullable
        private String firstName;
        @Nullable
        private String lastName;
        @Nullable
        private String middleName;
        @Nullable
        private String fullName;
        @Nullable
        private String birthDate;
        @Nullable
        private String gender;
        @Nullable
        private String avatarUrl;
        @Nullable
        private String location;

        /**
         * The two required ids are checked before anything else is normalised; e.g. a builder
         * given only withFirstName("Ann") yields empty strings for the other names, so
         * getDisplayName returns "Ann".
         */
        @NonNull
        public MRGSUser build() {
            Preconditions.checkStringNotEmpty(userId, "userId cannot be null or empty");
            Preconditions.checkStringNotEmpty(socialId, "socialId cannot be null");

            if (nickName == null) {
                nickName = "";
            }
            if (firstName == null) {
                firstName = "";
            }
            if (lastName == null) {
                lastName = "";
            }
            if (middleName == null) {
                middleName = "";
            }
            if (fullName == null) {
                fullName = "";
            }
            if (birthDate == null) {
                birthDate = "";
            }
            if (gender == null) {
                gender = "";
            }
            if (avatarUrl == null) {
                avatarUrl = "";
            }
            if (location == null) {
                location = "";
            }

            return new AuthUser(this);
        }

        @NonNull
        public Builder withAvatarUrl(@Nullable String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        @NonNull
        public Builder withBirthDate(@Nullable String birthDate) {
            this.birthDate = birthDate;
            return this;
        }

        @NonNull
        public Builder withFirstName(@Nullable String firstName) {
            this.firstName = firstName;
            return this;
        }

        @NonNull
        public Builder withFullName(@Nullable String fullName) {
            this.fullName = fullName;
            return this;
        }

        @NonNull
        public Builder withGender(@Nullable String gender) {
            this.gender = gender;
            return this;
        }

        @NonNull
        public Builder withLastName(@Nullable String lastName) {
            this.lastName = lastName;
            return this;
        }

        @NonNull
        public Builder withLocation(@Nullable String location) {
            this.location = location;
            return this;
        }

        @NonNull
        public Builder withMiddleName(@Nullable String middleName) {
            this.middleName = middleName;
            return this;
        }

        @NonNull
        public Builder withNickName(@Nullable String nickName) {
            this.nickName = nickName;
            return this;
        }

        /**
         * Private, so instances come only from AuthUser.builder(userId, socialId).
         */
        private Builder(@NonNull String userId, @NonNull String socialId) {
            this.userId = userId;
            this.socialId = socialId;
        }
    }
}
