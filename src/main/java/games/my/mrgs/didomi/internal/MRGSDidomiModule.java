/*
 * Registers the Didomi integration as a lifecycle module that reports its name, version and build.
 * During init it requests diagnostic info for DidomiDiagnostic, and it hands each activity start
 * to the shared MRGSDidomi instance.
 */
package games.my.mrgs.didomi.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.didomi.MRGSDidomi;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MRGSDidomiModule extends MRGSLifecycleModule {
    @Override
    public String getBuild() {
        return String.valueOf(11435);
    }

    @Override
    public String getName() {
        return MRGSModules.DIDOMI.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.35.1-alpha01";
    }

    /**
     * Joins version and build with a colon, so the result is "6.35.1-alpha01:11435".
     */
    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    /**
     * Always reports success; neither the module-parameter map nor the JSON map is read here.
     */
    @Override
    public boolean init(@NonNull MRGService mrgService,
                        @NonNull MRGServiceParams mrgServiceParams,
                        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> map,
                        @NonNull Map<String, JSONObject> map1) {
        MRGSIntegrationCheck.getDiagnosticInfo(DidomiDiagnostic.class);
        return true;
    }

    /**
     * The cast holds because MRGSDidomi.getInstance() only ever creates an MRGSDidomiImpl. The
     * activity itself is not passed on, only the fact that a start happened.
     */
    @Override
    public void onStart(@NonNull Activity activity) {
        ((MRGSDidomiImpl) MRGSDidomi.getInstance()).onStart();
    }
}
