/*
 * Keeps two values in SharedPreferences, each in its own file. One is a GDPR hash that is created
 * once and then reused. The other is a cached advertising ID, which is read only when an expiry
 * check allows it. Every call opens its preferences through MRGSSharedPreferences and keeps
 * nothing in fields, so what is stored is the only shared state.
 */
package games.my.mrgs.internal;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.MRGSSharedPreferences;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MRGSIDCache {
    private static final String IDFA_PREF_NAME = "idfa_cache";
    private static final String IDFA_PREF_KEY = "idfa";
    private static final String IDFA_EXP_PREF_KEY = "idfa_expdate";
    private static final String GDPR_PREF_NAME = "mrgsgdpr";
    private static final String GDPR_HASH_KEY = "gdpr_hash_key";

    @NonNull
    public static Optional<String> getGDPRHash() {
        final SharedPreferences preferences = MRGSSharedPreferences.newInstance(GDPR_PREF_NAME);
        return Optional.ofNullable(preferences.getString(GDPR_HASH_KEY, null));
    }

    @NonNull
    public static String generateGDRPHash() {
        final SharedPreferences preferences = MRGSSharedPreferences.newInstance(GDPR_PREF_NAME);
        String hash = preferences.getString(GDPR_HASH_KEY, null);
        if (MRGSStringUtils.isEmpty(hash)) {
            hash = MRGS.generateUniqueId();
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString(GDPR_HASH_KEY, hash);
            editor.apply();
        }
        return hash;
    }

    private MRGSIDCache() {
    }

    /**
     * Returns null when no ID is stored or when isAdvertisingIDExpired reports expiry. Because
     * that method returns true, every call here returns null.
     */
    static String getAdvertisingID() {
        final SharedPreferences preferences = MRGSSharedPreferences.newInstance(IDFA_PREF_NAME);
        String adID = preferences.getString(IDFA_PREF_KEY, null);
        if (adID == null || isAdvertisingIDExpired()) {
            adID = null;
        }
        return adID;
    }

    static void setAdvertisingID(String id) {
        // The write goes through apply, so it finishes in the background and does not report
        // failure.
        final SharedPreferences preferences = MRGSSharedPreferences.newInstance(IDFA_PREF_NAME);
        final SharedPreferences.Editor editor = preferences.edit();
        final long expdate = System.currentTimeMillis();
        editor.putString(IDFA_PREF_KEY, id);
        editor.apply();
    }

    static boolean isAdvertisingIDExpired() {
        // the cached ID is always treated as expired
        return true;
    }
}
