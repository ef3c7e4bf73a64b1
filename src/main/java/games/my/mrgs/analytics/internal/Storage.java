/*
 * Stores the consent type and, for a consent the app set, four nullable flags in one private
 * preferences file. write with a type alone records only the type, while write with a consent also
 * records the flags. readConsent rebuilds a consent from the flags only for the MANUAL type. A
 * null flag is removed rather than stored, and get turns a missing key back into null, so unknown
 * and false stay apart.
 */
package games.my.mrgs.analytics.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.appsflyer.AppsFlyerConsent;

/**
 * Keeps the TCF consent that AppsFlyer was given, so that a later start hands it on at once.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class Storage {
    private static final String PREFERENCES = "mrgs.analytics.tcf";
    private static final String TYPE = "type";

    @NonNull
    private final SharedPreferences preferences;

    Storage(@NonNull Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * True once either write has run, since both store the type.
     */
    boolean hasTctCache() {
        return readTCFType() != null;
    }

    /**
     * Leaves flags from an earlier manual write in place; readConsent ignores them by checking the
     * type first.
     */
    void write(@NonNull TCFType type) {
        preferences.edit().putString(TYPE, type.name()).apply();
    }

    void write(@NonNull TCFType type, @NonNull AppsFlyerConsent consent) {
        SharedPreferences.Editor editor = preferences.edit().putString(TYPE, type.name());
        put(editor, "gdpr", consent.isUserSubjectToGDPR());
        put(editor, "dataUsage", consent.getHasConsentForDataUsage());
        put(editor, "adsPersonalization", consent.getHasConsentForAdsPersonalization());
        put(editor, "adStorage", consent.getHasConsentForAdStorage());
        editor.apply();
    }

    private static void put(@NonNull SharedPreferences.Editor editor, @NonNull String key, @Nullable Boolean value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putBoolean(key, value);
        }
    }

    @Nullable
    private Boolean get(@NonNull String key) {
        // The contains check is needed because getBoolean would report a missing key as false.
        return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
    }

    @Nullable
    TCFType readTCFType() {
        String type = preferences.getString(TYPE, null);
        // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
        return type != null ? TCFType.valueOf(type) : null;
    }

    /** The consent that the app set; null when none was kept. */
    @Nullable
    AppsFlyerConsent readConsent() {
        // A manual write always stores the type, but gdpr is removed when the consent gave it as
        // null, and then no consent is returned.
        if (readTCFType() != TCFType.MANUAL || !preferences.contains("gdpr")) {
            return null;
        }
        return new AppsFlyerConsent(get("gdpr"), get("dataUsage"), get("adsPersonalization"), get("adStorage"));
    }
}
