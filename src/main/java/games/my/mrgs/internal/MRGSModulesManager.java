/*
 * Loads and owns the library's optional modules and passes service events out to them. initModules
 * builds the module list once from the MRGSModules catalogue by reflection and calls init on each
 * module. It also remembers any successfully initialized module that implements AppsFlyerProvider,
 * MobTrackingBridge or FirebaseProvider. Every other method walks the list in catalogue order and
 * forwards its event to the modules that implement the matching listener interface. Until
 * initModules has run, the list is empty, events reach no module and the provider getters return
 * null.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.advertising.MRGSAdvertisingProvider;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;
import games.my.mrgs.internal.config.MRGSConfig;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.internal.firebase.FirebaseProvider;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;
import games.my.mrgs.internal.notification.NotificationListener;
import games.my.mrgs.internal.users.UserChangeListener;
import games.my.mrgs.internal.utils.AppsFlyerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSModulesManager implements OnIntegrationInterceptor {

    /**
     * Each of these three fields is set only by initModules. If several initialized modules
     * implement the same interface, the last one in catalogue order wins.
     */
    @Nullable
    private FirebaseProvider firebaseProvider;
    @Nullable
    private AppsFlyerProvider appsFlyerProvider;

    @Nullable
    private MobTrackingBridge mobTrackingBridge;

    /**
     * The list keeps every module that was created, including ones whose init returned false or
     * threw, so those modules still receive forwarded events.
     */
    private List<MRGSModule> mrgsModules = new ArrayList<>();

    @NonNull
    private List<MRGSModule> createModules() {
        MRGSModules[] modules = MRGSModules.values();
        List<MRGSModule> modulesList = new ArrayList<>(modules.length);
        for (MRGSModules moduleEntry : modules) {
            String moduleClassName = moduleEntry.fullName();
            // A class missing from the build is skipped. So is a class whose reflective instance
            // comes back null, for example when construction failed.
            if (MRGSReflection.isClassExists(moduleClassName)) {
                MRGSReflection.Instance moduleClassInstance = MRGSReflection.createDeclaredInstance(moduleClassName);
                if (moduleClassInstance.getOriginalInstance() != null) {
                    // A listed class must implement MRGSModule. This cast runs in createModules,
                    // outside the per-module try block in initModules, so a failing cast
                    // propagates out of initModules.
                    MRGSModule module = (MRGSModule) moduleClassInstance.getOriginalInstance();
                    modulesList.add(module);
                }
            }
        }
        return modulesList;
    }

    @Nullable
    public String getAppsFlyerId(Context pContext) {
        if (appsFlyerProvider != null) {
            return appsFlyerProvider.getAppsFlyerId();
        }
        return AppsFlyerUtils.getAppsFlyerId(pContext);
    }

    @Nullable
    public AppsFlyerProvider getAppsFlyerProvider() {
        return appsFlyerProvider;
    }

    @Nullable
    public FirebaseProvider getFirebaseProvider() {
        return firebaseProvider;
    }

    @Nullable
    public MobTrackingBridge getMobTrackingBridge() {
        return mobTrackingBridge;
    }

    public void initModules(@NonNull MRGService service, @NonNull MRGServiceParams serviceParams, @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams, @NonNull Map<String, JSONObject> configs) {
        // Only a call made while the list is empty does any work, so repeated calls are no-ops. If
        // no module class exists, the list stays empty and a later call will try again.
        if (mrgsModules.isEmpty()) {
            mrgsModules = createModules();
            for (MRGSModule module : mrgsModules) {
                try {
                    boolean moduleInitialized = module.init(service, serviceParams, moduleParams, configs);
                    if (moduleInitialized) {
                        MRGSLog.d(String.format("Module %s (%s) was initialised", module.getName(), module.getVersionString()));
                        // These checks are independent, so one module can fill more than one of
                        // the three provider fields.
                        if (module instanceof AppsFlyerProvider) {
                            appsFlyerProvider = (AppsFlyerProvider) module;
                            MRGSLog.d("ModuleManger: AppsFlyerProvider was found");
                        }
                        if (module instanceof MobTrackingBridge) {
                            mobTrackingBridge = (MobTrackingBridge) module;
                            MRGSLog.d("MobTrackingBridge was found");
                        }
                        if (module instanceof FirebaseProvider) {
                            firebaseProvider = (FirebaseProvider) module;
                            MRGSLog.d("ModuleManger: FirebaseProvider was found");
                        }
                    } else {
                        MRGSLog.d("Couldn't initialise module " + module.getName() + "!!!");
                        // An init that returns false only flags the integration check. A thrown
                        // error, handled below, records the module name and message as a problem.
                        MRGSIntegrationCheck.getInstance().setSomeSdkWasNotInitialized();
                    }
                } catch (Throwable t) {
                    MRGSLog.error("Couldn't initialise module " + module.getName() + " : " + t.getMessage(), t);
                    MRGSIntegrationCheck.getInstance().addProblems(module.getName(), t.getMessage());
                }
            }
        }

    }

    /**
     * Ad events reach every MRGSAdvertisingProvider in list order. An exception from one module
     * stops the loop and propagates to the caller.
     */
    public void onAdLoaded(double adPrice, @NonNull String adUnitId, @NonNull String adFormat) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSAdvertisingProvider) {
                ((MRGSAdvertisingProvider) module).onAdLoaded(adPrice, adUnitId, adFormat);
            }
        }
    }

    public void onAdOpen(@NonNull String placement) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSAdvertisingProvider) {
                ((MRGSAdvertisingProvider) module).onAdOpen(placement);
            }
        }
    }

    public void onAppStart(@NonNull Activity activity) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSLifecycleListener) {
                ((MRGSLifecycleListener) module).onAppStart(activity);
            }
        }
    }

    public void onAppStop(@NonNull Activity activity) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSLifecycleListener) {
                ((MRGSLifecycleListener) module).onAppStop(activity);
            }
        }
    }

    public void onConfigUpdated(@NonNull MRGSConfig config) {
        for (MRGSModule module : mrgsModules) {
            // Only the config fan-out wraps each module call in try/catch, so one failing listener
            // cannot keep the config from the rest.
            if (module instanceof MRGSRemoteConfig.OnUpdateConfigListener) {
                try {
                    ((MRGSRemoteConfig.OnUpdateConfigListener) module).onConfigUpdated(config);
                } catch (Throwable t) {
                    MRGSLog.error("Couldn't send remote config to " + module.getName() + " cause: ", t);
                }
            }
        }
    }

    /**
     * The manager implements OnIntegrationInterceptor itself and relays both callbacks to every
     * module that also implements it.
     */
    @Override
    public void onIntegrationResult(@NonNull CheckIntegrationResult result) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof OnIntegrationInterceptor) {
                ((OnIntegrationInterceptor) module).onIntegrationResult(result);
            }
        }
    }

    @Override
    public void onInterceptRequest(@NonNull CheckIntegrationRequest request) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof OnIntegrationInterceptor) {
                ((OnIntegrationInterceptor) module).onInterceptRequest(request);
            }
        }

    }

    public void onNotificationClick(MRGSMap pushNotification) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof NotificationListener) {
                ((NotificationListener) module).onNotificationClicked(pushNotification);
            }
        }
    }

    public void onSetCustomerUserId(@Nullable String pUserId) {
        // AppsFlyer receives only a non-null id, while UserChangeListener modules are told about
        // null ids too.
        if (appsFlyerProvider != null && pUserId != null) {
            appsFlyerProvider.setCustomerUserId(pUserId);
        }
        for (MRGSModule module : mrgsModules) {
            if (module instanceof UserChangeListener) {
                ((UserChangeListener) module).onUserChanged(pUserId);
            }
        }
    }

    /**
     * Activity start and stop are forwarded separately from onAppStart and onAppStop, to the same
     * MRGSLifecycleListener modules.
     */
    public void onStart(@NonNull Activity activity) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSLifecycleListener) {
                ((MRGSLifecycleListener) module).onStart(activity);
            }
        }
    }

    public void onStop(@NonNull Activity activity) {
        for (MRGSModule module : mrgsModules) {
            if (module instanceof MRGSLifecycleListener) {
                ((MRGSLifecycleListener) module).onStop(activity);
            }
        }
    }
}
