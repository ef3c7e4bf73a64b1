/*
 * Persists an OpenUDID string in a named shared-preferences file. Reads fall back to a legacy key,
 * and when that yields a value they copy it into the current key so later reads find it directly.
 * Writes go through apply, so they do not block the caller.
 */
package games.my.mrgs.internal.identifier;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.MRGSSharedPreferences;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class OpenUDIDStorage {

    private static final String PREF_NAME = "open_udid_cache";
    private static final String KEY_OPEN_UDID = "openUdid";
    private static final String KEY_PRIMARY_GOOGLE_ACCOUNT = "";

    @NonNull
    private SharedPreferences getPrefs() {
        return MRGSSharedPreferences.newInstance(PREF_NAME);
    }

    /**
     * Returns null when the legacy entry is absent, and writes nothing in that case.
     */
    @Nullable
    private String migrateOpenUDID(@NonNull SharedPreferences prefs) {
        String openUDID = prefs.getString(KEY_PRIMARY_GOOGLE_ACCOUNT, null);

        if (openUDID != null) {
            setOpenUDID(openUDID);
        }

        return openUDID;
    }

    @Nullable
    String getOpenUDID() {
        SharedPreferences prefs = getPrefs();
        String openUDID = prefs.getString(KEY_OPEN_UDID, null);

        if (openUDID == null) { // Migrate from outdated storage schema
            openUDID = migrateOpenUDID(prefs);
        }

        return openUDID;
    }

    void setOpenUDID(String openUDID) {
        getPrefs().edit().putString(KEY_OPEN_UDID, openUDID).apply();
    }
}
