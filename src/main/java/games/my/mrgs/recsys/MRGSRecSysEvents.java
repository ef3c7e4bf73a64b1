package games.my.mrgs.recsys;

import androidx.annotation.NonNull;

/**
 * Each event constructor passes its event name to super first and then adds its own keys, so every
 * event carries "eventName" plus its specific params.
 */
public final class MRGSRecSysEvents {

    /**
     * @see MRGSRecSysEvent#EVENT_OFFER_ACTION
     * @see MRGSRecSysEvent#ACTION_TYPE_CLICK
     * @see MRGSRecSysEvent#ACTION_TYPE_VIEW
     */
    public static class OfferActionEvent extends MRGSRecSysEvent {

        /**
         * @param offerId   which must not be empty
         * @param eventType should be used {@link MRGSRecSysEvent#ACTION_TYPE_CLICK} or
         *                  {@link MRGSRecSysEvent#ACTION_TYPE_VIEW}
         */
        public OfferActionEvent(@NonNull String offerId, @NonNull String eventType) {
            super(EVENT_OFFER_ACTION);

            // offerId and eventType are stored as given, without any check for emptiness or
            // allowed values.
            putParam(PARAM_OFFER_ID, offerId);
            putParam(PARAM_EVENT_TYPE, eventType);
        }
    }

    /**
     * @see MRGSRecSysEvent#EVENT_GEO_PRICING
     * @see MRGSRecSysEvent#ACTION_TYPE_CLICK
     * @see MRGSRecSysEvent#ACTION_TYPE_VIEW
     */
    public static class GeoPricingEvent extends MRGSRecSysEvent {

        /**
         * @param offerId   which must not be empty
         * @param eventType should be used {@link MRGSRecSysEvent#ACTION_TYPE_CLICK} or
         *                  {@link MRGSRecSysEvent#ACTION_TYPE_VIEW}
         */
        public GeoPricingEvent(@NonNull String offerId, @NonNull String eventType) {
            // The keys are the same as in OfferActionEvent. Only the eventName value distinguishes
            // the two.
            super(EVENT_GEO_PRICING);

            putParam(PARAM_OFFER_ID, offerId);
            putParam(PARAM_EVENT_TYPE, eventType);
        }
    }

    /**
     * @see MRGSRecSysEvent#EVENT_PLAY_MATCH
     */
    public static class PlayMatchEvent extends MRGSRecSysEvent {

        /**
         * @param stage  stage name current played this will be in API
         * @param result result of this stage which must be not empty.
         */
        public PlayMatchEvent(@NonNull String stage, @NonNull String result) {
            super(EVENT_PLAY_MATCH);

            putParam(PARAM_STAGE, stage);
            putParam(PARAM_RESULT, result);
        }
    }

    /**
     * @see MRGSRecSysEvent#EVENT_LVL_GAIN
     */
    public static class LevelGainEvent extends MRGSRecSysEvent {

        /**
         * @param level passed
         */
        public LevelGainEvent(int level) {
            super(EVENT_LVL_GAIN);

            // The "level" key is a literal here, not one of the PARAM_ constants.
            putParam("level", level);
        }
    }

    /**
     * @see MRGSRecSysEvent#EVENT_INVENTORY_CHANGE
     */
    public static class InventoryChangeEvent extends MRGSRecSysEvent {

        /**
         * @param objectId identifier of the inventory
         * @param count    item count
         */
        public InventoryChangeEvent(@NonNull String objectId, int count) {
            super(EVENT_INVENTORY_CHANGE);

            putParam(PARAM_OBJECT_ID, objectId);
            // The count is boxed to an Integer and stored under the short key "cnt".
            putParam(PARAM_COUNT, count);
        }
    }

    /**
     * @see MRGSRecSysEvent#EVENT_CURRENCY_CHANGE
     */
    public static class CurrencyChangeEvent extends MRGSRecSysEvent {

        /**
         * @param objectId      - item objectId or label
         * @param transactionId - transaction identifier
         * @param amount        - currency amount change
         * @param currency      currency identifier
         */
        public CurrencyChangeEvent(@NonNull String objectId, @NonNull String transactionId, float amount, @NonNull String currency) {
            super(EVENT_CURRENCY_CHANGE);

            putParam(PARAM_OBJECT_ID, objectId);
            putParam(PARAM_TRANSACTION_ID, transactionId);
            // The amount is stored as a boxed Float under "amt". The setters below write the same
            // keys, so the last call wins.
            putParam(PARAM_AMOUNT, amount);
            putParam(PARAM_CURRENCY, currency);
        }

        public void setAmount(float amount) {
            putParam(PARAM_AMOUNT, amount);
        }

        public void setCurrency(@NonNull String currency) {
            putParam(PARAM_CURRENCY, currency);
        }

        public void setObjectId(@NonNull String objectId) {
            putParam(PARAM_OBJECT_ID, objectId);
        }

        public void setTransactionId(@NonNull String transactionId) {
            putParam(PARAM_TRANSACTION_ID, transactionId);
        }
    }
}
