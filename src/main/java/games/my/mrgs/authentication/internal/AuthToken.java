/*
 * Access token value type, created either through Builder or from a Parcel through CREATOR.
 * Builder collects values, and build() checks that socialId and accessToken are non-empty and
 * replaces a null scope list. The private constructor then copies the builder's optional params
 * into the token's own map. writeToParcel and the Parcel constructor must handle fields in the
 * same order for a round trip to restore the token.
 */
package games.my.mrgs.authentication.internal;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AuthToken implements MRGSAccessToken {

    @NonNull
    private final String socialId;
    @NonNull
    private final String accessToken;
    @Nullable
    private final String tokenSecret;
    private final long expirationDate;
    @NonNull
    private final List<String> grantedScopes;
    @NonNull
    private final Map<String, Object> optionalParams = new HashMap<>();

    private AuthToken(@NonNull Builder builder) {
        socialId = builder.socialId;
        accessToken = builder.accessToken;
        tokenSecret = builder.tokenSecret;
        expirationDate = builder.expirationDate;
        // The list is kept by reference, so a list passed to withGrantedScopes and changed
        // afterwards shows those changes through the token.
        grantedScopes = builder.grantedScopes;

        // Params are copied, so the builder's map and the token's map stay separate.
        if (!builder.optionalParams.isEmpty()) {
            optionalParams.putAll(builder.optionalParams);
        }
    }

    @NonNull
    public static Builder builder(@NonNull String socialId) {
        return new Builder(socialId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public long getExpirationDate() {
        return expirationDate;
    }

    @NonNull
    @Override
    public List<String> getGrantedScopes() {
        return grantedScopes;
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

    @Nullable
    @Override
    public String getTokenSecret() {
        return tokenSecret;
    }

    @NonNull
    @Override
    public Map<String, Object> optionalParams() {
        // Returns the token's own map rather than a copy.
        return optionalParams;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSAccessToken{" +
                "accessToken='" + accessToken + '\'' +
                ", tokenSecret='" + tokenSecret + '\'' +
                ", expirationDate=" + expirationDate +
                ", grantedScopes=" + grantedScopes +
                ", socialId=" + socialId +
                ", optionalParams=" + optionalParams +
                '}';
    }

    /**
     * Order here must match the Parcel constructor: socialId, accessToken, tokenSecret,
     * expirationDate, scopes, params; the Parcel constructor runs none of the checks in build().
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(socialId);
        parcel.writeString(accessToken);
        parcel.writeString(tokenSecret);
        parcel.writeLong(expirationDate);
        parcel.writeStringList(grantedScopes);
        parcel.writeMap(optionalParams);
    }

    public static final Parcelable.Creator<AuthToken> CREATOR = new Parcelable.Creator<AuthToken>() {
        public AuthToken createFromParcel(Parcel in) {
            return new AuthToken(in);
        }

        public AuthToken[] newArray(int size) {
            return new AuthToken[size];
        }
    };

    @SuppressWarnings({"unchecked", "deprecation"})
    private AuthToken(Parcel in) {
        socialId = in.readString();
        accessToken = in.readString();
        tokenSecret = in.readString();
        expirationDate = in.readLong();
        grantedScopes = in.createStringArrayList();
        // From API 33 (TIRAMISU) the typed readMap overload is used; older levels use the untyped
        // one, which the deprecation suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            in.readMap(optionalParams, HashMap.class.getClassLoader(), String.class, Object.class);
        } else {
            in.readMap(optionalParams, HashMap.class.getClassLoader());
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final class Builder {

        @NonNull
        private final String socialId;
        @Nullable
        private String accessToken;
        @Nullable
        private String tokenSecret;
        private long expirationDate;
        @Nullable
        private List<String> grantedScopes;
        private final Map<String, Object> optionalParams = new HashMap<>();

        /**
         * Only socialId and accessToken are required; tokenSecret may stay null and expirationDate
         * defaults to 0. A failed check throws IllegalArgumentException.
         */
        @NonNull
        public AuthToken build() {
            if (MRGSStringUtils.isEmpty(socialId)) {
                throw new IllegalArgumentException("Social id cannot be null or empty.");
            }
            if (MRGSStringUtils.isEmpty(accessToken)) {
                throw new IllegalArgumentException("Access token cannot be null or empty.");
            }
            if (grantedScopes == null) {
                grantedScopes = Collections.emptyList();
            }
            return new AuthToken(this);
        }

        @NonNull
        public Builder withAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        @NonNull
        public Builder withExpirationDate(long expirationDate) {
            this.expirationDate = expirationDate;
            return this;
        }

        @NonNull
        public Builder withGrantedScopes(@Nullable List<String> grantedScopes) {
            this.grantedScopes = grantedScopes;
            return this;
        }

        /**
         * Calls accumulate: {a=1} followed by {a=2, b=3} leaves {a=2, b=3}; a null or empty map
         * changes nothing.
         */
        @NonNull
        public Builder withOptionalParams(@Nullable Map<String, Object> params) {
            if (params != null && !params.isEmpty()) {
                optionalParams.putAll(params);
            }

            return this;
        }

        @NonNull
        public Builder withTokenSecret(@Nullable String tokenSecret) {
            this.tokenSecret = tokenSecret;
            return this;
        }

        private Builder(@NonNull String socialId) {
            this.socialId = socialId;
        }
    }
}
