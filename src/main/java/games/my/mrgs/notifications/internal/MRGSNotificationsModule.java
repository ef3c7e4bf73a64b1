/*
 * Wires notifications into the SDK's module lifecycle. At init it takes the context from the
 * service, which it casts to MRGServiceImpl, and sets up NotificationCenterImpl with the service
 * params and the NotificationDiagnostic class. At each app start it leaves to
 * NotificationCenterImpl whether to ask for the permission. When the integration check answers, it
 * passes the server's original response to the diagnostic registered under that same class.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;

import java.util.Map;

import org.json.JSONObject;

/**
 * The notifications module: sets up the notification center at the services' start, asks for the
 * notifications permission when the app starts, and hands the integration check's answer to its
 * diagnostic.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MRGSNotificationsModule extends MRGSLifecycleModule implements OnIntegrationInterceptor {

    @Override
    public boolean init(@NonNull MRGService service, @NonNull MRGServiceParams serviceParams,
                        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                        @NonNull Map<String, JSONObject> configs) {
        // Whatever initialize returns becomes this module's init result. A service that is not an
        // MRGServiceImpl makes the cast throw ClassCastException. The last argument is passed as
        // null.
        return NotificationCenterImpl.initialize(((MRGServiceImpl) service).getContext(), serviceParams,
                NotificationDiagnostic.class, null);
    }

    @Override
    public void onAppStart(@NonNull Activity activity) {
        NotificationCenterImpl.requestNotificationPermissionsIfNeed();
    }

    @Override
    public void onIntegrationResult(@NonNull CheckIntegrationResult result) {
        // The diagnostic is looked up by the same class that init handed to the notification
        // center. Only the original response is forwarded, not the whole result.
        MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class).onIntegrationResult(result.getOriginalResponse());
    }

    /**
     * Left empty, so the module adds nothing to the outgoing integration request.
     */
    @Override
    public void onInterceptRequest(@NonNull CheckIntegrationRequest request) {
    }

    @Override
    public String getBuild() {
        return String.valueOf(11435);
    }

    @Override
    public String getName() {
        return MRGSModules.NOTIFICATIONS.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.35.1-alpha01";
    }

    @Override
    public String getVersionString() {
        // Joins the version and the build with a colon, for example "6.35.1-alpha01:11435".
        return getVersion() + ":" + getBuild();
    }
}
