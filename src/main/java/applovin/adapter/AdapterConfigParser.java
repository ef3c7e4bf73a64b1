/*
 * Turns a raw mediation config map into either PostbidParams or an InvalidConfiguration error.
 * parseConfig fails fast on the ad unit id. It then gathers the optional ids, merges two
 * auto-refresh flags, records whether a fixed-refresh key is present, and filters the extra load
 * parameters before wrapping one PostbidParams as success.
 */
package applovin.adapter;

import com.drabenex.caldedex.core.domain.core.Either;
import com.drabenex.caldedex.core.domain.core.EitherKt;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

/**
 * Utilitário para análise e validação da configuração do adaptador
 */
public abstract class AdapterConfigParser {

    /**
     * Analisa a configuração do anúncio a partir dos dados recebidos
     */
    public static Either<AdapterLoadError, PostbidParams> parseConfig(Map<String, ?> configData) {
        // A null map throws here. The id must be a String, so a number such as 123 also gives the
        // error below.
        Object adUnitId = configData.get("adunit_id");
        String validAdUnitId = (adUnitId instanceof String) ? (String) adUnitId : null;

        if (validAdUnitId == null) {
            Object errorResult = EitherKt.error(AdapterLoadError.InvalidConfiguration.INSTANCE);
            return (Either) errorResult;
        }

        // Any non-null value is kept through toString, so 7 becomes "7". An absent key leaves
        // null.
        Object adSpaceParam = configData.get("adapter_ad_space");
        String adSpace = (adSpaceParam != null) ? adSpaceParam.toString() : null;

        Object apsSlotParam = configData.get("aps_slot_id");
        String apsSlotId = (apsSlotParam != null) ? apsSlotParam.toString() : null;

        // Configurações de autoatualização
        Object autoRefreshMaxParam = configData.get("adapter_max_enable_autorefresh");
        boolean enableAutoRefreshMax = false;
        String autoRefreshMaxStr;

        // parseBoolean is true only for "true" in any case, so "TRUE" or Boolean.TRUE gives true,
        // while "yes" or 1 gives false.
        if (autoRefreshMaxParam != null && (autoRefreshMaxStr = autoRefreshMaxParam.toString()) != null) {
            enableAutoRefreshMax = Boolean.parseBoolean(autoRefreshMaxStr);
        }

        Object autoRefreshNormalParam = configData.get("enable_autorefresh");
        boolean enableAutoRefresh = false;
        String autoRefreshStr;

        if (autoRefreshNormalParam != null && (autoRefreshStr = autoRefreshNormalParam.toString()) != null) {
            enableAutoRefresh = Boolean.parseBoolean(autoRefreshStr);
        }

        // Only key presence counts here: a key mapped to false or to null still makes this false.
        boolean hasFixedAutoRefreshMissing = !configData.containsKey("adapter_max_fix_autorefresh_disabled");

        // Parâmetros extras de carregamento: apenas valores do tipo String
        Object loadExtraData = configData.get("lep");
        Map loadExtraParams;

        // Entries whose value is not a String are dropped and keys are kept as they are, so
        // {a="x", b=5} yields {a="x"}. A non-Map value gives an empty map.
        if (loadExtraData instanceof Map) {
            Map validMap = (Map) loadExtraData;
            LinkedHashMap stringExtras = new LinkedHashMap();

            for (Map.Entry entry : (Set<Map.Entry>) validMap.entrySet()) {
                if (entry.getValue() instanceof String) {
                    stringExtras.put(entry.getKey(), entry.getValue());
                }
            }

            LinkedHashMap convertedParams = new LinkedHashMap(MapsKt.mapCapacity(stringExtras.size()));

            for (Map.Entry entry : (Set<Map.Entry>) stringExtras.entrySet()) {
                convertedParams.put(entry.getKey(), entry.getValue().toString());
            }

            loadExtraParams = convertedParams;
        } else {
            loadExtraParams = MapsKt.emptyMap();
        }

        // Either flag enables refresh, so max "false" with normal "true" gives true.
        boolean shouldAutoRefresh = enableAutoRefreshMax || enableAutoRefresh;

        PostbidParams adapterConfig = new PostbidParams(validAdUnitId, adSpace, apsSlotId,
                shouldAutoRefresh, hasFixedAutoRefreshMissing, loadExtraParams);

        return (Either) EitherKt.success(adapterConfig);
    }
}
