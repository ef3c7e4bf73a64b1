/*
 * Describes the Google Play Games module, giving its name and version. At init it finds the module
 * settings and records them for diagnostics. When settings exist, it builds a GooglePlayGamesImpl
 * and installs it behind the shared wrapper. Returning false means the module did not start, and
 * the wrapper keeps its initial delegate.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.authentication.google.play.MRGSGooglePlayGames;
import games.my.mrgs.authentication.google.play.MRGSGooglePlayGamesParams;
import games.my.mrgs.internal.MRGSModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MRGSGooglePlayGameModule implements MRGSModule {

    @Override
    public String getBuild() {
        return String.valueOf(11435);
    }

    @Override
    public String getName() {
        return MRGSModules.AUTHENTICATION_GOOGLE_PLAY_GAMES.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.35.1-alpha01";
    }

    @Override
    public String getVersionString() {
        // Joins the version and build with a colon, giving 6.35.1-alpha01:11435.
        return getVersion() + ":" + getBuild();
    }

    @Override
    public boolean init(
        @NonNull MRGService service,
        @NonNull MRGServiceParams serviceParams,
        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
        @NonNull Map<String, JSONObject> params
    ) {
        MRGSGooglePlayGamesParams gParams = GooglePlayUtils.findGoogleParams(moduleParams, params);
        // The settings are recorded even when they are null, so diagnostics can show that they
        // were missing.
        MRGSIntegrationCheck.getDiagnosticInfo(GooglePlayGamesDiagnostic.class).setParams(gParams);
        if (gParams == null) {
            return false;
        }
        // The casts assume the service is an MRGServiceImpl and the shared instance is a
        // GooglePlayGamesWrapper. Any other type throws ClassCastException.
        Context context = ((MRGServiceImpl) service).getContext();
        GooglePlayGamesImpl gpg = new GooglePlayGamesImpl(context, gParams);
        ((GooglePlayGamesWrapper) MRGSGooglePlayGames.getInstance()).setBase(gpg);
        return true;
    }
}
