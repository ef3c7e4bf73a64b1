package games.my.mrgs.recsys;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * MRGSRecSysEvent - basic class for all RecSys events.<br>
 * MRGSRecSysEvent must contain 'eventName' param to identify special event type.<br>
 * Custom events are prohibited.<br>
 * <br>
 * Developer should put specific params described in current event type using;
 * {@link MRGSRecSysEvent#putParam(String, Object)}.<br>
 * <br>
 * Use {@link MRGSRecommendations#trackEvent(MRGSRecSysEvent)} to send this event for tracking.<br>
 */
public class MRGSRecSysEvent {

    // Base event properties
    public static final String PARAM_OFFER_ID = "offerId";
    public static final String PARAM_EVENT_TYPE = "eventType";
    public static final String PARAM_EVENT_NAME = "eventName";

    // Event types
    public static final String ACTION_TYPE_CLICK = "click";
    public static final String ACTION_TYPE_VIEW = "view";
    public static final String ACTION_TYPE_PURCHASE = "purchase";

    // Event names
    public static final String EVENT_OFFER_ACTION = "recsys_offer";

    public static final String EVENT_GEO_PRICING = "geo_pricing";

    public static final String PARAM_STAGE = "stage";
    public static final String PARAM_RESULT = "result";
    public static final String EVENT_PLAY_MATCH = "play_match";

    public static final String EVENT_LVL_GAIN = "level_gain";
    public static final String PARAM_OBJECT_ID = "objectId";
    public static final String PARAM_COUNT = "cnt";

    public static final String EVENT_INVENTORY_CHANGE = "inventory_change";
    public static final String PARAM_TRANSACTION_ID = "transactionId";
    public static final String PARAM_AMOUNT = "amt";

    public static final String PARAM_CURRENCY = "currency";
    public static final String EVENT_CURRENCY_CHANGE = "currency_change";


    /**
     * The map is created on the first put. The constructor always puts eventName, so this is
     * non-null once construction finishes.
     */
    @Nullable
    private Map<String, Object> eventParams;

    /**
     * protected-constructor to prevent create instance of this class without extend
     *
     * @param eventName name of the event
     */
    protected MRGSRecSysEvent(@NonNull String eventName) {
        this(eventName, null);
    }

    /**
     * Merges into the existing map. On a duplicate key the value from params replaces the one
     * already stored.
     */
    private void putAllParams(@NonNull Map<String, Object> params) {
        if (eventParams == null) {
            eventParams = new HashMap<>();
        }
        eventParams.putAll(params);
    }

    @Nullable
    public Map<String, Object> getEventParams() {
        // Returns the live map rather than a copy, so changes made by the caller alter the event
        // itself.
        return eventParams;
    }

    /**
     * Put/replace value with specified key.
     *
     * @param key   key for insert
     * @param value value
     */
    public void putParam(String key, Object value) {
        // Keys are unique, and a repeated key replaces the earlier value, so the last put wins.
        if (eventParams == null) {
            eventParams = new HashMap<>();
        }
        eventParams.put(key, value);
    }

    /**
     * protected-constructor to prevent create instance of this class without extend
     *
     * @param eventName name of the event
     */
    protected MRGSRecSysEvent(@NonNull String eventName, @Nullable Map<String, Object> params) {
        // eventName is stored before params are merged, so a params map that contains "eventName"
        // overrides the name passed here.
        putParam(PARAM_EVENT_NAME, eventName);
        if (params != null) {
            putAllParams(params);
        }
    }


}
