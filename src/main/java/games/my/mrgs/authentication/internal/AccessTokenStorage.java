/*
 * Persists one access token per storage instance in a file under the auth directory, encrypted
 * with the instance's key string. save turns the token into JSON, Base64-encodes it and passes it
 * through MRGS.encode before writing. The no-argument load reverses those steps. readToken tries
 * that JSON layout first; if it yields nothing, it reads the same file again as a marshalled
 * parcel (TokenData). That parcel layout carries no social id, so the caller supplies it. The
 * factory methods only choose the file name and key, and clear deletes the file whichever layout
 * it holds.
 */
package games.my.mrgs.authentication.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSParcelableUtil;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AccessTokenStorage {

    /**
     * Each instance is bound to one of these file names, so two instances with the same name read
     * and overwrite the same file.
     */
    private static final String MYGAMES = "mygames.dat";
    private static final String AMAZON = "amzn.dat";

    /**
     * JSON keys written by save and read back by load(); a stored object without access_token
     * fails to load, while the other keys fall back to defaults.
     */
    private static final String J_ACCESS_TOKEN = "access_token";
    private static final String J_REFRESH_TOKEN = "refresh_token";
    private static final String J_EXPIRED_TIME = "expired_time";
    private static final String J_SOCIAL_ID = "social_id";
    private static final String J_GRANTED_SCOPES = "granted_scopes";
    private static final String J_OPTIONAL_PARAMS = "optional_params";

    /**
     * save and both load paths derive the cipher key from these bytes, so a file is read with the
     * key of the instance that wrote it.
     */
    @NonNull
    private final String encryptString;
    @NonNull
    private final String fileName;

    private AccessTokenStorage(@NonNull String encryptString, @NonNull String fileName) {
        this.encryptString = encryptString;
        this.fileName = fileName;
    }

    @NonNull
    public static AccessTokenStorage createAmazonStorage(@NonNull String encryptString) {
        return new AccessTokenStorage(encryptString, AMAZON);
    }

    @NonNull
    public static AccessTokenStorage createMyGamesStorage(@NonNull String encryptString) {
        return new AccessTokenStorage(encryptString, MYGAMES);
    }

    @NonNull
    public static AccessTokenStorage createMyGamesStorageDefault() {
        // The key comes from a fixed MRGSDefine entry, so every default instance shares one key
        // and the mygames.dat file.
        String s = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);
        return new AccessTokenStorage(s, MYGAMES);
    }

    /**
     * Resolved on every call rather than cached, so the path follows whatever
     * MRGSFileManager.getAuthPath() returns at that moment.
     */
    private File getTokenFile() {
        File file = new File(MRGSFileManager.getAuthPath());
        return new File(file, fileName);
    }

    /**
     * Load token information stored as encrypted Base64 JSON.
     */
    @Nullable
    private MRGSAccessToken load() {
        // A null read ends the load with no token and no log entry.
        byte[] file_encoded = MRGSFileManager.readFile(getTokenFile());
        if (file_encoded == null) {
            return null;
        }

        byte[] decoded = MRGS.decode(file_encoded, encryptString.getBytes(), false);
        if (decoded == null) {
            MRGSLog.error("TokenStorage couldn't decode token");
            return null;
        }

        // The decrypted bytes are expected to be the NO_WRAP Base64 text written by save;
        // malformed input throws IllegalArgumentException, which is turned into a null result.
        byte[] decode;
        try {
            decode = Base64.decode(decoded, Base64.NO_WRAP);
        } catch (IllegalArgumentException ex) {
            MRGSLog.error("TokenStorage couldn't decode token");
            return null;
        }
        String tokenJson = new String(decode);
        if (MRGSStringUtils.isEmpty(tokenJson)) {
            MRGSLog.error("TokenStorage couldn't decode token");
            return null;
        }

        try {
            JSONObject token = new JSONObject(tokenJson);

            // Empty scope strings are dropped, e.g. ["email", "", "profile"] yields [email,
            // profile]; a missing or empty array gives an empty list.
            List<String> grantedScopeList = new ArrayList<>();
            JSONArray scopes = token.optJSONArray(J_GRANTED_SCOPES);
            if (scopes != null && scopes.length() > 0) {
                for (int i = 0; i < scopes.length(); i++) {
                    if (MRGSStringUtils.isNotEmpty(scopes.optString(i))) {
                        grantedScopeList.add(scopes.optString(i));
                    }
                }
            }

            // Stays null when the key is missing or the object is empty; withOptionalParams
            // ignores null, so the token then ends with an empty map.
            Map<String, Object> optionalParams = null;
            JSONObject optionalParamsJson = token.optJSONObject(J_OPTIONAL_PARAMS);
            if (optionalParamsJson != null && optionalParamsJson.length() > 0) {
                optionalParams = MRGSJson.toHashMap(optionalParamsJson);
            }

            // social_id and refresh_token default to "" and expired_time to 0, but getString
            // throws on a missing access token, and build() throws on an empty social id or access
            // token; each case lands in the catch and returns null.
            return AuthToken.builder(token.optString(J_SOCIAL_ID))
                    .withAccessToken(token.getString(J_ACCESS_TOKEN))
                    .withTokenSecret(token.optString(J_REFRESH_TOKEN))
                    .withExpirationDate(token.optLong(J_EXPIRED_TIME))
                    .withGrantedScopes(grantedScopeList)
                    .withOptionalParams(optionalParams)
                    .build();

        } catch (Exception ex) {
            MRGSLog.error("TokenStorage couldn't restore token from storage, cause: " + ex);
            return null;
        }
    }

    /**
     * Delete all information about auth token
     */
    public void clear() {
        // The result of delete is ignored; with no file present this does nothing.
        getTokenFile().delete();
    }

    /**
     * Only when the JSON layout yields null is the file read and decrypted a second time as a
     * parcel, with socialId filling the id that format does not hold.
     */
    @Nullable
    public MRGSAccessToken readToken(@NonNull String socialId) {
        MRGSAccessToken accessToken = load();
        if (accessToken != null) {
            return accessToken;
        }

        return load(socialId);
    }

    /**
     * Any exception is only logged, so the caller gets no sign that nothing was stored.
     */
    public void save(@NonNull MRGSAccessToken token) {
        try {
            JSONArray jScopes = new JSONArray();
            List<String> grantedScopes = token.getGrantedScopes();
            for (String s : grantedScopes) {
                jScopes.put(s);
            }

            JSONObject jToken = new JSONObject();
            jToken.put(J_SOCIAL_ID, token.getSocialId());
            jToken.put(J_ACCESS_TOKEN, token.getAccessToken());
            jToken.put(J_REFRESH_TOKEN, token.getTokenSecret());
            jToken.put(J_EXPIRED_TIME, token.getExpirationDate());
            jToken.put(J_GRANTED_SCOPES, jScopes);
            jToken.put(J_OPTIONAL_PARAMS, token.optionalParams());

            // getBytes() here and new String in load() both use the platform default charset,
            // which is UTF-8 on Android, so both sides agree.
            byte[] data = jToken.toString().getBytes();
            byte[] encode = Base64.encode(data, Base64.NO_WRAP);
            byte[] encrypted = MRGS.encode(encode, encryptString.getBytes());
            MRGSFileManager.writeFile(encrypted, getTokenFile());
        } catch (Exception ex) {
            MRGSLog.error("TokenStorage couldn't save token to storage, cause: " + ex);
        }
    }

    /**
     * Load token information stored in the parcel format.
     */
    @Nullable
    public MRGSAccessToken load(@NonNull String socialId) {
        byte[] file_encoded = MRGSFileManager.readFile(getTokenFile());
        if (file_encoded == null) {
            return null;
        }

        byte[] decoded = MRGS.decode(file_encoded, encryptString.getBytes(), false);
        if (decoded == null) {
            MRGSLog.error("TokenStorage can not decode old token.");
            return null;
        }

        try {
            // Any failure while unmarshalling or in build(), e.g. an empty access token, is logged
            // and yields null.
            TokenData tokenData = MRGSParcelableUtil.unmarshall(decoded, TokenData.CREATOR);
            return AuthToken.builder(socialId)
                    .withAccessToken(tokenData.accessToken)
                    .withTokenSecret(tokenData.tokenSecret)
                    .withExpirationDate(tokenData.expirationDate)
                    .withGrantedScopes(tokenData.grantedScopes)
                    .build();
        } catch (Exception ex) {
            MRGSLog.error(ex);
        }

        return null;
    }

    /**
     * Read-only mirror of the parcel layout: fields are read in a fixed order, and reordering the
     * reads would misalign every later field.
     */
    private static final class TokenData implements Parcelable {

        @NonNull
        private final String accessToken;
        @NonNull
        private final String tokenSecret;
        private final long expirationDate;
        @NonNull
        private final ArrayList<String> grantedScopes;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // not needed
        }

        public static final Parcelable.Creator<TokenData> CREATOR = new Parcelable.Creator<TokenData>() {
            public TokenData createFromParcel(Parcel in) {
                return new TokenData(in);
            }

            public TokenData[] newArray(int size) {
                return new TokenData[size];
            }
        };

        private TokenData(Parcel in) {
            accessToken = in.readString();
            tokenSecret = in.readString();
            expirationDate = in.readLong();
            // skip the stored value preceding the scopes list
            in.readInt();
            grantedScopes = in.createStringArrayList();
        }
    }
}
