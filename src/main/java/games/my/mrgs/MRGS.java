package games.my.mrgs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import games.my.mrgs.utils.MRGSSharedPreferences;

/**
 * The SDK's helpers: time, hashes and ids, the byte coding of stored data, query strings and the
 * user defaults (the SDK's own preferences).
 */
public final class MRGS {

    private static final String USER_DEFAULTS = "MRGSUserDefaults";
    private static final String AGE_GATE_LEGAL_STATUS = "games.my.mrgs.age_gate.legal_status";
    private static final String TCF_STRING = "IABTCF_TCString";

    private MRGS() {
    }

    /**
     * Seconds since the epoch.
     */
    public static int timeUnix() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Days since the epoch, counted in the local time zone, so it changes at local midnight.
     */
    public static int day() {
        long now = System.currentTimeMillis();
        return (int) ((now + TimeZone.getDefault().getOffset(now)) / 86400000L);
    }

    /**
     * Seconds since boot: AuthToken adds expires_in seconds to it.
     */
    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime() / 1000;
    }

    @NonNull
    public static String md5(@NonNull String text) {
        return hash("MD5", text);
    }

    @NonNull
    public static String sha256Hex(@NonNull String text) {
        return hash("SHA-256", text);
    }

    @NonNull
    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new random id: 32 hex digits.
     */
    @NonNull
    public static String generateUniqueId() {
        return md5(UUID.randomUUID().toString());
    }

    /**
     * A new random UUID.
     */
    @NonNull
    public static String generateUniqueIdNew() {
        return UUID.randomUUID().toString();
    }

    /**
     * Codes data with the key (each byte XORed with the key's bytes in turn); decode undoes it.
     * An empty key leaves the data as it is.
     */
    @Nullable
    public static byte[] encode(@Nullable byte[] data, @NonNull byte[] key) {
        if (data == null) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    @Nullable
    public static byte[] decode(@Nullable byte[] data, @NonNull byte[] key) {
        return decode(data, key, true);
    }

    /**
     * @param logErrors whether a missing input is logged
     */
    @Nullable
    public static byte[] decode(@Nullable byte[] data, @NonNull byte[] key, boolean logErrors) {
        if (data == null && logErrors) {
            MRGSLog.error("MRGS#decode: no data");
        }
        return encode(data, key);
    }

    /**
     * The map as a query string, "key=value&key=value", each part URL-encoded in the charset
     * (UTF-8 when null).
     */
    @NonNull
    public static String formatForHTTP(@NonNull Map<?, ?> params, @Nullable String charset) {
        String encoding = charset != null ? charset : "UTF-8";
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(String.valueOf(entry.getKey()), encoding)).append('=');
                query.append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), encoding));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return query.toString();
    }

    @NonNull
    private static SharedPreferences userDefaults() {
        return MRGSSharedPreferences.newInstance(USER_DEFAULTS);
    }

    public static boolean getUserDefaults(@NonNull String key, boolean defaultValue) {
        return userDefaults().getBoolean(key, defaultValue);
    }

    public static int getUserDefaults(@NonNull String key, int defaultValue) {
        return userDefaults().getInt(key, defaultValue);
    }

    public static long getUserDefaults(@NonNull String key, long defaultValue) {
        return userDefaults().getLong(key, defaultValue);
    }

    @Nullable
    public static String getUserDefaults(@NonNull String key, @Nullable String defaultValue) {
        return userDefaults().getString(key, defaultValue);
    }

    @Nullable
    public static Set<String> getUserDefaultsStrings(@NonNull String key, @Nullable Set<String> defaultValue) {
        return userDefaults().getStringSet(key, defaultValue);
    }

    public static void setUserDefaults(@NonNull String key, boolean value) {
        userDefaults().edit().putBoolean(key, value).apply();
    }

    public static void setUserDefaults(@NonNull String key, int value) {
        userDefaults().edit().putInt(key, value).apply();
    }

    public static void setUserDefaults(@NonNull String key, long value) {
        userDefaults().edit().putLong(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public static void setUserDefaults(@NonNull String key, @Nullable String value) {
        userDefaults().edit().putString(key, value).apply();
    }

    public static void setUserDefaultsStrings(@NonNull String key, @Nullable Set<String> value) {
        userDefaults().edit().putStringSet(key, value).apply();
    }

    @Nullable
    public static String getAgeGateLegalStatus() {
        return getUserDefaults(AGE_GATE_LEGAL_STATUS, null);
    }

    public static void setAgeGateLegalStatus(@Nullable String legalStatus) {
        setUserDefaults(AGE_GATE_LEGAL_STATUS, legalStatus);
    }

    /**
     * The TCF consent string that a consent platform keeps in the default preferences, or null.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    public static String getTCFString(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(TCF_STRING, null);
    }
}
