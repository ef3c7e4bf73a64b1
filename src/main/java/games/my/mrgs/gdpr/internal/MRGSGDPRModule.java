/*
 * Registers the GDPR feature as a lifecycle module. It reports a fixed build number and version,
 * and picks up the shared GDPR singleton in init. On app start it forwards to that singleton and
 * then sends age-gate events with the application's id and secret. The GDPR hook fires only if
 * init has run first; the age-gate events are sent either way.
 */
package games.my.mrgs.gdpr.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.age.gate.internal.AgeGateProvider;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGServiceImpl;

import java.util.Map;

import org.json.JSONObject;

final class MRGSGDPRModule extends MRGSLifecycleModule {

    @Nullable
    @VisibleForTesting
    GDPR gdpr;

    @Override
    public String getBuild() {
        return String.valueOf(11435);
    }

    @Override
    public String getName() {
        return MRGSModules.GDPR.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.35.1-alpha01";
    }

    @Override
    public String getVersionString() {
        // Joins version and build, giving "6.35.1-alpha01:11435".
        return getVersion() + ":" + getBuild();
    }

    @Override
    public boolean init(@NonNull MRGService mrgService, @NonNull MRGServiceParams params, @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams, @NonNull Map<String, JSONObject> jsons) {
        // The cast assumes the MRGSGDPR instance is a GDPR; any other implementation would throw
        // ClassCastException here.
        this.gdpr = (GDPR) MRGSGDPR.getInstance();
        return true;
    }

    @Override
    public void onAppStart(@NonNull Activity activity) {
        // Stays null until init runs, so an early start skips only the GDPR hook.
        if (this.gdpr != null) {
            this.gdpr.onAppStart();
        }

        // Age-gate events are sent on every start whether or not a GDPR instance was attached.
        Context context = ((MRGServiceImpl) MRGService.getInstance()).getContext();
        String appId = MRGSApplication.getInstance().getAppId();
        String appSecret = MRGSApplication.getInstance().getAppSecret();
        AgeGateProvider.INSTANCE.sendEvents(context, appId, appSecret);
    }
}
