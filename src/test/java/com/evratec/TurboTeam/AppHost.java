package com.evratec.TurboTeam;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.startup.AppInitializer;

import com.braviria.Braviria;
import com.braviria.backend.BraviriaServer;
import com.weldedor.android.caldedex.backend.AdBackend;
import com.weldedor.android.caldedex.core.internal.HostProvider;
import com.weldedor.android.caldedex.core.internal.ServiceLocator;

import games.my.mrgs.MRGService;
import games.my.mrgs.backend.ServicesBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The host: starts the app as Android does. Robolectric creates the Application from the manifest;
 * this runs the manifest's providers (androidx.startup's initializers among them), then launches
 * the launcher activity.
 */
public final class AppHost {
    /** The launcher activity's controller, to take it through the rest of its lifecycle. */
    public static ActivityController<? extends Activity> controller;

    private AppHost() {
    }

    public static void runProviders() throws Exception {
        // A new process has no AppInitializer yet; the sandbox may keep one from an earlier test.
        Field instance = AppInitializer.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);

        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
            .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) {
            return;
        }
        for (ProviderInfo provider : providers) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
            // As Android does for the app's own providers, the Application is the provider's context.
            ContentProvider created = type.getDeclaredConstructor().newInstance();
            created.attachInfo(app, provider);
            for (String authority : provider.authority.split(";")) {
                ShadowContentResolver.registerProviderInternal(authority, created);
            }
        }
    }

    public static Activity start() throws Exception {
        // The stand-in of the services SDK's server, on loopback, is up before the app starts.
        String servicesHost = ServicesBackend.start().host();
        runProviders();
        // The services SDK's host setting points it at that server.
        MRGService.getInstance().setHost(servicesHost);
        Context app = RuntimeEnvironment.getApplication();
        pointAdSdkAt(AdBackend.start().host(), app);
        // The Braviria ad SDK's host setting points it at its ad server's stand-in.
        Braviria.getInstance().getConfig().setApiHost(BraviriaServer.start().host());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher);
        controller = Robolectric.buildActivity(type, launch);
        return controller.setup().get();
    }

    /** Keeps the ad backend stand-in's host in the ad SDK's own hosts store, as its current host. */
    public static void pointAdSdkAt(String host, Context app) throws InterruptedException {
        ServiceLocator.INSTANCE.start(app);
        HostProvider hosts = ServiceLocator.INSTANCE.getHostProvider().getValue();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> hosts.updateHosts(new ArrayList<>(Collections.singletonList(host)), continuation));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> hosts.fetch(continuation));
    }
}
