/*
 * Plugin initializer that builds an adapter config map from the caller's map plus consent and user
 * data, then reports the result to its owning PluginsInitializer. createConfig adds each consent
 * flag and the economic area only when it is not null, then the consent extras, the custom
 * properties when enabled, and the user id. On success every plugin type in the set is marked
 * initialized with the same result and the state key is set to INITIALIZED; on failure the state
 * key is removed.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.api.entities.UserProperties;
import com.drabenex.caldedex.core.domain.plugin.PluginType;
import com.drabenex.caldedex.core.utils.CaldeDexToggles;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class PluginInitializer2 extends PluginInitializer {

    public final PluginsInitializer owner;
    public final Set<PluginType> pluginTypes;
    public final String stateKey;

    public PluginInitializer2(PluginsInitializer pluginsInitializer, Set<? extends PluginType> set, String str, kotlinx.coroutines.CoroutineScope coroutineScope) {
        super(coroutineScope);
        this.owner = pluginsInitializer;
        this.pluginTypes = (Set<PluginType>) set;
        this.stateKey = str;
    }

    @Override // com.weldedor.android.caldedex.core.internal.PluginInitializer
    public final Map<String, Object> createConfig(Map<String, ? extends Object> map) {
        UserProperties userProperties;
        // These getClass() calls are null checks; the one after get() throws if the stored user
        // properties are null.
        map.getClass();
        UserDataSource userDataSource = this.owner.userDataSource;
        userDataSource.getClass();
        ConsentData consentData = userDataSource.consentStore.getPayload();
        userProperties = userDataSource.userPropertiesStore.getUserProperties$com_weldedor_android_caldedex_core().get();
        userProperties.getClass();
        // Works on a mutable copy, so the map the caller passed in is not changed.
        Map<String, Object> config = kotlin.collections.MapsKt.toMutableMap(map);
        Boolean hasUserConsent = consentData.getConsentInformation().getHasUserConsent();
        // A missing value adds no key at all rather than a null entry; for example, hasUserConsent
        // null with doNotSell true leaves only the do_not_sell key.
        if (hasUserConsent != null) {
            config.put("com_drabenex_caldedex_has_user_consent", hasUserConsent);
        }
        Boolean doNotSell = consentData.getConsentInformation().getDoNotSell();
        if (doNotSell != null) {
            config.put("com_drabenex_caldedex_do_not_sell", doNotSell);
        }
        Boolean isChildDirected = consentData.getConsentInformation().isChildDirected();
        if (isChildDirected != null) {
            config.put("com_weldedor_caldedex_is_child_directed", isChildDirected);
        }
        String economicArea = consentData.getEconomicArea();
        if (economicArea != null) {
            config.put("com_drabenex_caldedex_economic_area", economicArea);
        }
        ConsentExtrasKt.addConsentExtras(config);
        // Custom properties go out only when this toggle is on, while the user id below is added
        // whenever it is not null.
        if (CaldeDexToggles.INSTANCE.getSendUserCustomPropertiesToAdapters$com_weldedor_android_caldedex_core()) {
            config.put("adapter_user_custom_properties", userProperties.getCustomProperties().getAll());
        }
        String userId = userProperties.getUserId();
        if (userId != null) {
            config.put("adapter_user_id", userId);
        }
        return config;
    }

    @Override // com.weldedor.android.caldedex.core.internal.PluginInitializer
    public final void onPluginInitialized(Object it) {
        // Every type is marked with the same result object, and only after that is the state key
        // recorded as INITIALIZED.
        Iterator iterator = this.pluginTypes.iterator();
        while (iterator.hasNext()) {
            this.owner.markPluginInitialized(it, (PluginType) iterator.next());
        }
        this.owner.states.put(this.stateKey, PluginsInitializer.State.INITIALIZED);
    }

    @Override // com.weldedor.android.caldedex.core.internal.PluginInitializer
    public final void onInitFailed() {
        // Removing the key, rather than storing a failed state, leaves no entry for this
        // initializer.
        this.owner.states.remove(this.stateKey);
    }
}
