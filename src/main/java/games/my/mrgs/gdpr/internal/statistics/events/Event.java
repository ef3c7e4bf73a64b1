/*
 * Holds a statistics request as three string-keyed maps: query (GET) parameters, POST parameters
 * and HTTP headers. Subclasses set the action through the protected constructor. The nested
 * Builder then writes further values straight into that same instance, so build() hands back the
 * object it was filling rather than a copy. toJson nests the three maps under fixed keys and
 * fromJson reads the same keys back, so an event can be stored as a string and restored later.
 * getAction reads the action back out of the GET map.
 */
package games.my.mrgs.gdpr.internal.statistics.events;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.MRGSJson;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Event {
    /** GET параметры запроса на сбор статистики
     */
    protected final static String GET_PARAM_ACTION = "action";
    protected final static String GET_PARAM_HASH = "hash";
    protected final static String GET_PARAM_APP_ID = "appId";
    protected final static String GET_PARAM_TIME = "time";
    protected final static String GET_PARAM_AGREEMENT_VERSION = "agreementVersion";
    protected final static String GET_PARAM_APP_VERSION = "appVersion";
    protected final static String GET_PARAM_APP_NAME = "appName";
    protected final static String GET_PARAM_COUNTRY = "country";
    protected final static String GET_PARAM_LANGUAGE = "language";
    protected final static String GET_PARAM_DIALOG = "dialog";
    protected final static String GET_PARAM_SEND_EMAIL = "sendEmail";

    /** POST параметры запроса на сбор статистики
     */
    protected final static String POST_PARAM_OPEN_UDID = "openUDID";
    protected final static String POST_PARAM_IDFA = "idfa";

    /** HEADER параметры запроса на сбор статистики
     */
    protected final static String HEADER_PARAM_USER_AGENT = "User-Agent";

    /**
     * Top-level keys of the JSON form; toJson and fromJson must agree on them or a restored event
     * comes back with empty maps.
     */
    private final static String J_GET_PARAMS = "get_params";
    private final static String J_POST_PARAMS = "post_params";
    private final static String J_HEADER_PARAMS = "header_params";

    /**
     * Each map is created once and never replaced, so builder methods, fromJson and callers of the
     * getters all change these same instances.
     */
    private final MRGSMap getParams = new MRGSMap();
    private final MRGSMap postParams = new MRGSMap();
    private final MRGSMap headerParams = new MRGSMap();

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final class Builder {
        @NonNull
        private final Event event;

        /**
         * Package-private, so only code in this package can start a builder; it wraps an existing
         * Event, whose action is already fixed by its constructor.
         */
        Builder(@NonNull final Event event) {
            this.event = event;
        }

        /**
         * Returns the wrapped event itself, so calling build twice yields the same object and
         * builder calls made after build still change it.
         */
        @NonNull
        public Event build() {
            return event;
        }

        @NonNull
        public Builder withAgreementVersion(final int agreementVersion) {
            event.getParams.addObject(GET_PARAM_AGREEMENT_VERSION, agreementVersion);
            return this;
        }

        @NonNull
        public Builder withAppId(@NonNull final String appId) {
            event.getParams.addObject(GET_PARAM_APP_ID, appId);
            return this;
        }

        @NonNull
        public Builder withAppName(@NonNull final String appName) {
            event.getParams.addObject(GET_PARAM_APP_NAME, appName);
            return this;
        }

        @NonNull
        public Builder withAppVersion(@NonNull final String appVersion) {
            event.getParams.addObject(GET_PARAM_APP_VERSION, appVersion);
            return this;
        }

        @NonNull
        public Builder withCounty(@NonNull final String country) {
            event.getParams.addObject(GET_PARAM_COUNTRY, country);
            return this;
        }

        @NonNull
        public Builder withDialog(final int dialog) {
            event.getParams.addObject(GET_PARAM_DIALOG, dialog);
            return this;
        }

        @NonNull
        public Builder withHash(@NonNull final String hash) {
            event.getParams.addObject(GET_PARAM_HASH, hash);
            return this;
        }

        /**
         * The IDFA and the open UDID are the only values the builder puts in the POST map; every
         * other identifier goes into the GET map.
         */
        @NonNull
        public Builder withIdfa(@NonNull final String idfa) {
            event.postParams.addObject(POST_PARAM_IDFA, idfa);
            return this;
        }

        @NonNull
        public Builder withLanguage(@NonNull final String language) {
            event.getParams.addObject(GET_PARAM_LANGUAGE, language);
            return this;
        }

        @NonNull
        public Builder withOpenUdid(@NonNull final String openUdid) {
            event.postParams.addObject(POST_PARAM_OPEN_UDID, openUdid);
            return this;
        }

        @NonNull
        public Builder withSendEmail(final int sendEmail) {
            event.getParams.addObject(GET_PARAM_SEND_EMAIL, sendEmail);
            return this;
        }

        @NonNull
        public Builder withTime(final int time) {
            event.getParams.addObject(GET_PARAM_TIME, time);
            return this;
        }

        @NonNull
        public Builder withUserAgent(@NonNull final String userAgent) {
            // The only header the builder sets; it is stored under the standard User-Agent name.
            event.headerParams.addObject(HEADER_PARAM_USER_AGENT, userAgent);
            return this;
        }
    }

    /**
     * Leaves every map empty, including the action; only fromJson uses it, so a restored event has
     * an action only if its JSON carried one.
     */
    private Event() {}

    protected Event(@NonNull final String action) {
        getParams.addObject(GET_PARAM_ACTION, action);
    }

    @NonNull
    public static Event fromJson(@NonNull final String json) {
        final Event event = new Event();
        final MRGSMap root = MRGSJson.mapWithString(json);
        // When mapWithString yields null, the event comes back with all three maps empty rather
        // than failing.
        if (root != null) {
            if (root.containsKey(J_GET_PARAMS)) {
                // A missing section is skipped and putAll merges entries into the existing map;
                // the raw Map cast throws ClassCastException if the stored value is not a map.
                event.getParams.putAll((Map) root.get(J_GET_PARAMS, new MRGSMap()));
            }
            if (root.containsKey(J_POST_PARAMS)) {
                event.postParams.putAll((Map) root.get(J_POST_PARAMS, new MRGSMap()));
            }
            if (root.containsKey(J_HEADER_PARAMS)) {
                event.headerParams.putAll((Map) root.get(J_HEADER_PARAMS, new MRGSMap()));
            }
        }
        return event;
    }

    @NonNull
    public String getAction() {
        // Falls back to an empty string when no action is stored, for example for an event
        // restored from JSON that lacks one.
        return (String) getParams.get(GET_PARAM_ACTION, "");
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller show up in toJson and
     * toString.
     */
    @NonNull
    public MRGSMap getGetParams() {
        return getParams;
    }

    @NonNull
    public MRGSMap getHeaderParams() {
        return headerParams;
    }

    @NonNull
    public MRGSMap getPostParams() {
        return postParams;
    }

    @NonNull
    public String toJson() {
        // All three keys are always written, even for empty maps. An event with only an action
        // yields get_params holding that action, plus empty post_params and header_params.
        final MRGSMap root = new MRGSMap();
        root.addObject(J_GET_PARAMS, getParams);
        root.addObject(J_POST_PARAMS, postParams);
        root.addObject(J_HEADER_PARAMS, headerParams);
        return root.asJsonString();
    }

    @Override
    @NonNull
    public String toString() {
        return "Event{" +
                "getParams=" + getParams +
                ", postParams=" + postParams +
                ", headerParams=" + headerParams +
                '}';
    }
}
