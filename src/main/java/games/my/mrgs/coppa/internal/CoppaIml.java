/*
 * Runs the COPPA flow. If storage says the flow was passed, showCoppaFlowIfNeed answers at once.
 * Otherwise it builds dialog options from the app id and the localized texts and shows
 * CoppaDialog, whose results reach the caller's callback through a listener. sendEmail and
 * checkEmails run the blocking API calls on a background thread and hand each answer back on the
 * UI thread. The API client and the storage are made lazily on first use. The client reads the app
 * id and secret through lambdas rather than copies, so a later setUp is still seen by it.
 */
package games.my.mrgs.coppa.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGService;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.internal.api.CoppaApi;
import games.my.mrgs.coppa.internal.api.CoppaApiImpl;
import games.my.mrgs.coppa.internal.data.Localization;
import games.my.mrgs.coppa.internal.data.MRGSCheckEmailResult;
import games.my.mrgs.coppa.internal.data.MRGSSendEmailResult;
import games.my.mrgs.coppa.internal.data.UiLocalization;
import games.my.mrgs.coppa.internal.ui.CoppaDialog;
import games.my.mrgs.coppa.internal.ui.CoppaOptions;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CoppaIml extends MRGSCOPPA {
    /** The COPPA pages' texts are in the entries of the GDPR module's localizations. */
    private static final String LOCALIZATION_JSON_FILE = "mrgsgdpr_langs.json";

    /**
     * Volatile because setUp may run on one thread while the API client's lambdas read these
     * fields on a background thread.
     */
    @Nullable
    private volatile String appId;
    @Nullable
    private volatile String appSecret;
    /**
     * Made by getApi on the first request; access is guarded by this object's lock, as is storage.
     */
    @Nullable
    private CoppaApi api;
    @Nullable
    private CoppaStorage storage;

    @Override
    public void setUp(@NonNull String appId, @NonNull String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public void showCoppaFlowIfNeed(@NonNull Activity activity, @Nullable BiConsumer<MRGSCOPPAShowResult, MRGSError> callback) {
        // A passed flow (a confirmed e-mail or an adult birthday) holds until reset clears
        // storage. So the dialog is skipped and the callback gets NO_NEED_TO_SHOW with a null
        // error.
        if (getEmailStorage().hasPassed()) {
            if (callback != null) {
                callback.accept(new COPPAShowResult(MRGSCOPPAShowResult.Reason.NO_NEED_TO_SHOW), null);
            }
            return;
        }
        // Read from assets on the calling thread each time. The UI texts follow the language of
        // the entry found, so a device language without COPPA texts gets the English UI too.
        Localization localization = findLocalization(activity);
        CoppaOptions options = CoppaOptions.builder()
                .setAppId(appId)
                .setHtmlLocalization(localization)
                .setUiLocalization(UiLocalization.Companion.fromLanguage(localization.getLanguage()))
                .build();
        // Adapts the two listener outcomes to the one BiConsumer: either a result with a null
        // error, or a null result with the error.
        OnShowResultListener listener = new OnShowResultListener() {
            @Override
            public void onShowFinished(@NonNull MRGSCOPPAShowResult result) {
                if (callback != null) {
                    callback.accept(result, null);
                }
            }

            @Override
            public void onShowFailed(@NonNull MRGSError error) {
                if (callback != null) {
                    callback.accept(null, error);
                }
            }
        };
        // The handler takes a list of listeners, here holding only this one.
        CoppaDialog.show(activity, options, new ResultHandler(Collections.singletonList(listener)));
    }

    /**
     * The entry of the device's language that holds the COPPA texts, else the English one.
     */
    @NonNull
    private static Localization findLocalization(@NonNull Context context) {
        // Starts empty so that a missing file, bad JSON or a missing English entry still yields a
        // Localization.
        JSONObject english = new JSONObject();
        try (InputStream in = context.getAssets().open(LOCALIZATION_JSON_FILE)) {
            JSONArray entries = new JSONArray(MRGSStreamUtils.streamToString(in));
            String language = Locale.getDefault().getLanguage();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // Only entries with a birthday_title carry the COPPA texts, while the English
                // fallback is taken whatever it holds. Example: device language fr, with entries
                // en and then fr without birthday_title; the fr entry is skipped and the en entry
                // is returned.
                if (entry.has("birthday_title") && language.equals(entry.optString("language"))) {
                    return new Localization(entry);
                }
                // Keeps the last en entry seen, used only if no entry matches the device language.
                if ("en".equals(entry.optString("language"))) {
                    english = entry;
                }
            }
        } catch (Exception e) {
            android.util.Log.e("MRGSCOPPA", "Couldn't read the COPPA texts", e);
        }
        return new Localization(english);
    }

    @NonNull
    private synchronized CoppaApi getApi() {
        if (api == null) {
            // The host is taken from the service implementation once, when the client is made, and
            // kept for the client's life.
            api = new CoppaApiImpl(() -> appId, () -> appSecret, ((MRGServiceImpl) MRGService.getInstance()).getHost());
        }
        return api;
    }

    public void sendEmail(@NonNull String email, @NonNull String language, @NonNull OnResponseCallback<MRGSSendEmailResult> callback) {
        // createEmail blocks, so it runs off the main thread, and both outcomes are posted back to
        // the UI thread as OnResponseCallback expects.
        MRGSThreadUtil.invokeInBackground(() -> getApi().createEmail(email, language, new CoppaApi.Callback<JSONObject>() {
            @Override
            public void onSuccess(@NonNull JSONObject result) {
                MRGSThreadUtil.runOnUiThread(() -> callback.onSuccess(new MRGSSendEmailResult(result)));
            }

            @Override
            public void onFailure(@NonNull Exception exception) {
                // Every failure becomes code -1 with the exception's message, which may be null.
                MRGSThreadUtil.runOnUiThread(() -> callback.onFailure(new MRGSError(-1, exception.getMessage())));
            }
        }));
    }

    public void checkEmails(@NonNull List<String> tokens, @NonNull OnResponseCallback<MRGSCheckEmailResult> callback) {
        // All tokens go in one request; the result holds one MRGSEmailToken per item of the
        // answer.
        MRGSThreadUtil.invokeInBackground(() -> getApi().checkEmail(tokens, new CoppaApi.Callback<JSONArray>() {
            @Override
            public void onSuccess(@NonNull JSONArray result) {
                MRGSThreadUtil.runOnUiThread(() -> callback.onSuccess(new MRGSCheckEmailResult(result)));
            }

            @Override
            public void onFailure(@NonNull Exception exception) {
                MRGSThreadUtil.runOnUiThread(() -> callback.onFailure(new MRGSError(-1, exception.getMessage())));
            }
        }));
    }

    @NonNull
    public synchronized CoppaStorage getEmailStorage() {
        if (storage == null) {
            // Uses the service's application context, so the storage isn't tied to any one
            // Activity.
            storage = new CoppaStorage(MRGService.getAppContext());
        }
        return storage;
    }

    public void reset() {
        // Clears every stored key, so pending e-mails are forgotten and the next
        // showCoppaFlowIfNeed shows the flow again.
        getEmailStorage().clear();
    }
}
