package applovin.adapter;

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registro das instâncias de anúncios pré-carregados em uso, por chave
 */
public final class PreloadedAdRegistry {

    /**
     * Constrói mensagem de instância em uso
     */
    public static final String buildInUseMessage(String adSpaceId) {
        return "MaxPreloadedAd: Instance Key: " + adSpaceId + " added in use";
    }

    /**
     * Constrói mensagem de instância removida
     */
    public static final String buildRemovedMessage(String adSpaceId) {
        return "MaxPreloadedAd: Instance Key: " + adSpaceId + " removed";
    }

    /**
     * Registra a instância como em uso; retorna false se a chave ainda tiver uma instância viva
     */
    public final boolean register(String k, ApplovinRewardedAdapter instance) {
        // A null key throws NullPointerException before the map is read.
        k.getClass();

        if (cache.containsKey(k)) {
            WeakReference existingRef = (WeakReference) cache.get(k);
            Object existingInstance = existingRef != null ? existingRef.get() : null;

            // A key whose instance has been garbage-collected counts as free, and its stale weak
            // entry is overwritten below.
            if (existingInstance != null) return false;
        }

        CaldeDexLogger.INSTANCE.debug_brL6HTI(NetworkTags.maxTag, () -> buildInUseMessage(k));

        // The weak reference keeps the registry from holding the ad instance alive on its own.
        cache.put(k, new WeakReference(instance));
        return true;
    }

    /**
     * Remove a instância do registro se for a registrada para a chave
     */
    public final void unregister(String k, ApplovinRewardedAdapter ad) {
        k.getClass();

        if (cache.containsKey(k)) {
            WeakReference existingRef = (WeakReference) cache.get(k);

            if (existingRef != null) {
                Object instanceObj = existingRef.get();

                // Only the instance registered for the key can clear it. A different instance, or
                // a collected one, leaves the entry in place.
                if (instanceObj != null && instanceObj.equals(ad)) {
                    CaldeDexLogger.INSTANCE.debug_brL6HTI(NetworkTags.maxTag, () -> buildRemovedMessage(k));
                    cache.remove(k);
                }
            }
        }
    }

    // Instâncias em uso, guardadas por referência fraca
    public final ConcurrentHashMap cache = new ConcurrentHashMap();
}
