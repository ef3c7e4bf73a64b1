/*
 * Holds the library's service configuration in one shared instance: service params and
 * per-integration JSON blocks parsed from an XML asset, plus module params supplied in code.
 * readXmlConfig opens the asset and hands it to parse, which fills serviceParams and then
 * xmlParams. saveSettings stores serviceParams in SharedPreferences as Base64 of MRGS.encode
 * output, and latestOptions reads that back only when nothing is held in memory. setOptions and
 * setExtSdkOptions let callers set values directly instead of, or after, parsing.
 */
package games.my.mrgs.internal.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSSettings {

    private static final String TAG = MRGSSettings.class.getSimpleName();

    private static final String SERVICE_PREF_NAME = "MRGService";
    private static final String SERVICE_PARAMS_KEY = "service_params";

    private static final String CONFIG_TAG_ROOT = "MRGService";
    private static final String CONFIG_FILE_NAME = "MRGService.xml";

    /**
     * Shared instance returned by getDefault; the constructor stays package-visible so tests can
     * build fresh ones.
     */
    private static final MRGSSettings DEFAULT = new MRGSSettings();

    /**
     * Keyed by each params object's runtime class, so a later object of the same class replaces
     * the earlier one.
     */
    @NonNull
    private final Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modulesParams = new HashMap<>();

    /**
     * Replaced wholesale by parse; if parsing fails before that step, the previous map stays.
     */
    @NonNull
    private Map<String, JSONObject> xmlParams = new HashMap<>();

    /**
     * Volatile so the unlocked fast path in latestOptions sees values written by setOptions, parse
     * or the locked read.
     */
    @Nullable
    private volatile MRGServiceParams serviceParams;

    @SuppressWarnings("WeakerAccess")
    @VisibleForTesting
    MRGSSettings() {
    }

    @NonNull
    public static MRGSSettings getDefault() {
        return DEFAULT;
    }

    /**
     * Expects the root element, then the service-options element, then the integrations element,
     * each reached by nextTag. Any exception inside is logged, reported to the integration check
     * and turned into false, though serviceParams may already be replaced if only the second step
     * failed. The stream is closed in every case, and an IOException from that close reaches the
     * caller.
     */
    private boolean parse(@NonNull InputStream inputStream, @NonNull String firebaseId, @NonNull String firebaseToken) throws XmlPullParserException, IOException {
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        Reader reader = new InputStreamReader(inputStream);
        parser.setInput(reader);

        try {
            parser.nextTag();
            // Throws when the first tag is not the expected root, which the catch below turns into
            // false.
            parser.require(XmlPullParser.START_TAG, null, CONFIG_TAG_ROOT);

            // parse service params
            parser.nextTag();
            OptionsXmlDeserializer optionsXmlDeserializer = OptionsXmlDeserializer.newInstance(firebaseId, firebaseToken);
            serviceParams = optionsXmlDeserializer.deserialize(parser);

            // collecting all integration-specific params
            parser.nextTag();
            ExternalSDKDeserializer externalSDKDeserializer = ExternalSDKDeserializer.newInstance();
            xmlParams = externalSDKDeserializer.deserialize(parser);

        } catch (Exception exc) {
            MRGSLog.error(exc);
            MRGSIntegrationCheck.getInstance().addProblems(CONFIG_FILE_NAME, exc.getLocalizedMessage());
            return false;

        } finally {
            inputStream.close();
        }
        return true;
    }

    @Nullable
    private MRGServiceParams readLatestOptions(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SERVICE_PREF_NAME, Context.MODE_PRIVATE);
        String serializedParams = preferences.getString(SERVICE_PARAMS_KEY, null);
        if (MRGSStringUtils.isEmpty(serializedParams)) {
            return null;
        }
        final byte[] rawParams = Base64.decode(serializedParams, Base64.DEFAULT);
        // Built the same way as the key in saveSettings; both must match for the stored value to
        // decode back.
        final byte[] key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes();
        byte[] decodedData = MRGS.decode(rawParams, key);
        try {
            return MRGServiceParams.from(new JSONObject(new String(decodedData)));
        } catch (JSONException e) {
            MRGSLog.d("MRGService#readLatestOptions: " + e);
            return null;
        }
    }

    @NonNull
    public Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> getExtSdkOptions() {
        return modulesParams;
    }

    @Nullable
    public MRGServiceParams getOptions() {
        return serviceParams;
    }

    @NonNull
    public Map<String, JSONObject> getXmlParams() {
        return xmlParams;
    }

    /**
     * Double-checked read: stored params return without locking; otherwise preferences are read
     * under the lock. A null result is not kept, so each later call tries the read again.
     */
    @Nullable
    public MRGServiceParams latestOptions(@NonNull Context context) {
        if (serviceParams != null) {return serviceParams;}

        synchronized (this) {
            if (serviceParams == null) {
                serviceParams = readLatestOptions(context);
            }
            return serviceParams;
        }
    }

    /**
     * Does nothing while no params are held; apply writes the value asynchronously.
     */
    public void saveSettings(@NonNull Context context) {
        if (serviceParams != null) {
            try {
                final String key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);
                final byte[] decodedData = serviceParams.toJson().toString().getBytes();
                final byte[] data = MRGS.encode(decodedData, key.getBytes());
                final String serializedParams = Base64.encodeToString(data, Base64.DEFAULT);
                final SharedPreferences preferences = context.getSharedPreferences(SERVICE_PREF_NAME, Context.MODE_PRIVATE);
                preferences.edit().putString(SERVICE_PARAMS_KEY, serializedParams).apply();
            } catch (JSONException e) {
                MRGSLog.d("MRGService#saveSettings: " + e);
            }
        }
    }

    /**
     * Stores a copy of each non-null item; a null or empty list leaves the map unchanged.
     */
    public void setExtSdkOptions(@Nullable List<MRGSModuleParams> moduleParams) {
        if (moduleParams != null && !moduleParams.isEmpty()) {
            for (MRGSModuleParams item : moduleParams) {
                if (item != null) {
                    modulesParams.put(item.getClass(), item.copy());
                }
            }
        }
    }

    public void setOptions(@NonNull MRGServiceParams params) {
        serviceParams = params;
    }

    /**
     * Only the asset root is listed, so a config file in an asset subfolder is reported as
     * missing.
     */
    public boolean isXmlConfigExist(@NonNull Context context) {
        try {
            // first collect all config files in assets
            final String[] files = context.getAssets().list("");

            // intersect all files if contains MRGService.xml
            return Arrays.asList(files).contains(CONFIG_FILE_NAME);

        } catch (IOException exc) {
            MRGSLog.d(TAG + " couldn't check the " + CONFIG_FILE_NAME + " - " + exc.getMessage());

        } catch (Throwable t) {
            MRGSLog.error(TAG + " " + CONFIG_FILE_NAME + " other error - " + t.getMessage());
        }

        return false;
    }

    /**
     * An IOException from opening or closing the asset is logged at debug level and gives false;
     * any other throwable is logged as an error and also gives false.
     */
    public boolean readXmlConfig(@NonNull Context context, @NonNull String firebaseId, @NonNull String firebaseToken) {
        try {
            return parse(context.getAssets().open(CONFIG_FILE_NAME), firebaseId, firebaseToken);

        } catch (IOException exc) {
            MRGSLog.d(TAG + " couldn't check the " + CONFIG_FILE_NAME + " - " + exc.getMessage());

        } catch (Throwable t) {
            MRGSLog.error(TAG + " " + CONFIG_FILE_NAME + " other error - " + t.getMessage());
        }

        return false;
    }

}
