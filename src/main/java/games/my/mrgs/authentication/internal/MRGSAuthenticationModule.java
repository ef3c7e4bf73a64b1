/*
 * Lifecycle module that wires up authentication when the service initialises and then relays later
 * events to the MY.GAMES wrapper. init first installs the CRM, then resolves MY.GAMES params and,
 * only when they exist, builds a MyGamesImpl and sets it as the wrapper's base. The stored params
 * field drives the integration-check hooks: the client id is added to check requests, and results
 * are forwarded to the diagnostic info, only after params were found. App start and remote-config
 * updates are forwarded to the same wrapper singleton.
 */
package games.my.mrgs.authentication.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.authentication.MRGSMyGamesAuthParams;
import games.my.mrgs.authentication.crm.MRGSCRM;
import games.my.mrgs.authentication.crm.internal.CRM;
import games.my.mrgs.authentication.crm.internal.CRMWrapper;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.MyGamesImpl;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;

import java.util.Map;

import org.json.JSONObject;

final class MRGSAuthenticationModule extends MRGSLifecycleModule implements MRGSRemoteConfig.OnUpdateConfigListener, OnIntegrationInterceptor {

    private static final String KEY_MY_GAMES_CLIENT_ID = "mygames_client_id";

    @Nullable
    private MRGSMyGamesAuthParams myGamesAuthParams;

    @Override
    public String getBuild() {
        // Build number reported to the service. Together with the version it gives
        // "6.35.1-alpha01:11435".
        return String.valueOf(11435);
    }

    @Override
    public String getName() {
        return MRGSModules.AUTHENTICATION.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.35.1-alpha01";
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public boolean init(@NonNull MRGService service,
                        @NonNull MRGServiceParams params,
                        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                        @NonNull Map<String, JSONObject> moduleJson) {
        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class);
        // The CRM goes first: MY.GAMES attaches its e-mail subscription to it.
        ((CRMWrapper) MRGSCRM.getInstance()).setBase(new CRM(params.getAppId()));
        MRGSMyGamesAuthParams myGamesAuthParams = AuthUtils.findMyGamesParams(moduleParams, moduleJson);
        initMyGames(params, myGamesAuthParams);
        // Always returns true, even when no MY.GAMES params were found and MY.GAMES is left
        // without a base.
        return true;
    }

    private void initMyGames(@NonNull MRGServiceParams params,
                             @Nullable MRGSMyGamesAuthParams myGamesAuthParams) {
        // This first passes the field's previous value to the diagnostic info, which is null on a
        // first init. It is then overwritten below when new params exist.
        MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).setParams(this.myGamesAuthParams);
        if (myGamesAuthParams != null) {
            // The field is assigned only here, so it stays null when neither module params nor
            // enabled JSON supplied settings.
            this.myGamesAuthParams = myGamesAuthParams;
            // init params
            MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).setParams(myGamesAuthParams);
            String xorKey = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);

            MyGamesWrapper impl = (MyGamesWrapper) MRGSMyGames.getInstance();
            MyGamesImpl myGames = new MyGamesImpl(params.getAppId(), xorKey, myGamesAuthParams);
            // The hide-brand flag is copied from the current wrapper before the base is swapped,
            // so a setting made on the wrapper survives the new implementation.
            myGames.setHideBrandOccurrences(impl.shouldHideBrandOccurrences());
            impl.setBase(myGames);
        }
    }

    @Override
    public void onAppStart(@NonNull Activity activity) {
        super.onAppStart(activity);
        MyGamesWrapper wrapper = (MyGamesWrapper) MRGSMyGames.getInstance();
        wrapper.onAppStart();
    }

    @Override
    public void onConfigUpdated(@NonNull MRGSConfig config) {
        MyGamesWrapper wrapper = (MyGamesWrapper) MRGSMyGames.getInstance();
        // Re-applied on every config update, so the wrapper always follows the latest remote
        // value.
        wrapper.setLocalisationEnabled(config.shouldUseLocaleForMyGames());
    }

    @Override
    public void onIntegrationResult(@NonNull CheckIntegrationResult result) {
        if (this.myGamesAuthParams != null) {
            MRGSIntegrationCheck.getDiagnosticInfo(AuthDiagnostic.class).onIntegrationResult(result.getOriginalResponse());
        }
    }

    @Override
    public void onInterceptRequest(@NonNull CheckIntegrationRequest request) {
        // The field is read once into a local, so the null check and getClientId see the same
        // object.
        MRGSMyGamesAuthParams params = this.myGamesAuthParams;
        if (params != null) {
            request.addPostParam(KEY_MY_GAMES_CLIENT_ID, params.getClientId());
        }
    }
}
