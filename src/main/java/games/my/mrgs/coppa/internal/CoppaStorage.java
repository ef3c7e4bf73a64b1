/*
 * Keeps the COPPA state in private shared preferences: the pending e-mails as one JSON array
 * string, and two flags, either of which marks the flow passed. Writes use apply, so they reach
 * disk asynchronously but are seen by the next read in this process.
 */
package games.my.mrgs.coppa.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-mails waiting for a parent's confirmation, and whether the flow was passed: by a
 * confirmed e-mail or by an adult's birthday.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CoppaStorage {
    private static final String KEY_EMAILS = "emails";
    private static final String KEY_ACCEPTED_EMAIL = "acceptedEmail";
    private static final String KEY_ACCEPTED_ADULT = "acceptedAdultUser";

    @NonNull
    private final SharedPreferences prefs;

    CoppaStorage(@NonNull Context context) {
        prefs = context.getSharedPreferences("mrgs.coppa", Context.MODE_PRIVATE);
    }

    /**
     * A new list each call, which the caller may change and write back.
     */
    @NonNull
    public List<Email> readEmails() {
        List<Email> emails = new ArrayList<>();
        try {
            // A missing key reads as an empty array. A malformed entry stops the loop, and the
            // e-mails parsed before it are still returned.
            JSONArray array = new JSONArray(prefs.getString(KEY_EMAILS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                emails.add(Email.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e("MRGSCOPPA", "Couldn't read the stored e-mails", e);
        }
        return emails;
    }

    public void writeEmails(@NonNull List<Email> emails) {
        JSONArray array = new JSONArray();
        try {
            for (Email email : emails) {
                array.put(email.toJson());
            }
        } catch (JSONException e) {
            Log.e("MRGSCOPPA", "Couldn't write the e-mails", e);
        }
        prefs.edit().putString(KEY_EMAILS, array.toString()).apply();
    }

    public void clearEmails() {
        prefs.edit().remove(KEY_EMAILS).apply();
    }

    public void trackAcceptedEmail() {
        prefs.edit().putBoolean(KEY_ACCEPTED_EMAIL, true).apply();
    }

    public void trackAcceptedAdultUser() {
        prefs.edit().putBoolean(KEY_ACCEPTED_ADULT, true).apply();
    }

    boolean hasPassed() {
        // True once either flag is set. Nothing here clears one flag alone; only clear removes
        // both.
        return prefs.getBoolean(KEY_ACCEPTED_EMAIL, false) || prefs.getBoolean(KEY_ACCEPTED_ADULT, false);
    }

    void clear() {
        // Removes the stored e-mails as well as both flags.
        prefs.edit().clear().apply();
    }
}
