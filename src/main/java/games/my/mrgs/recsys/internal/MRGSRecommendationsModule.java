/*
 * Registers the recommendations feature with the MRGS module system and reports its name, version
 * and build. init ignores all passed parameters and the API response, only fetches the
 * RecSysDiagnostic diagnostic info, and always reports success.
 */
package games.my.mrgs.recsys.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MRGSRecommendationsModule implements MRGSModule {

    @Override
    public boolean init(@NonNull final MRGService service,
                        @NonNull final MRGServiceParams serviceParams,
                        @NonNull final Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                        @NonNull final Map<String, JSONObject> apiResponse) {

        MRGSIntegrationCheck.getDiagnosticInfo(RecSysDiagnostic.class);

        return true;
    }

    @Override
    public String getBuild() {
        // The build number is a fixed integer rendered as text, so it is the same on every call.
        return String.valueOf(11435);
    }

    @Override
    public String getName() {
        return MRGSModules.REC_SYS.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.35.1-alpha01";
    }

    @Override
    public String getVersionString() {
        // Joins version and build with a colon, giving "6.35.1-alpha01:11435".
        return getVersion() + ":" + getBuild();
    }
}
