package com.drabenex.caldedex.core.api.entities

/**
 * The constructor is internal, so code outside the module can only obtain instances through
 * Builder.
 */
@Suppress("unused")
public class InitSettings internal constructor(
    public val userProperties: UserProperties? = null,
    public val consentInformation: ConsentInformation? = null,
    public val placementIds: Set<String>? = null,
    public val clientVersion: String? = null,
    public val test: Boolean = false,
    public val verbose: Boolean = false,
) {
    public class Builder {
        private var userProperties: UserProperties? = null
        private var consentInformation: ConsentInformation? = null
        private var clientVersion: String? = null
        /**
         * Null here means the setter was never called; build() turns an unset flag into false, the
         * same as an explicit false.
         */
        private var verbose: Boolean? = null
        private var test: Boolean? = null

        /**
         * Use this method to pass additional customised user data.
         *
         * @param userProperties Optional additional user data.
         */
        public fun setUserProperties(userProperties: UserProperties): Builder = apply { this.userProperties = userProperties }

        /**
         * Use this method to pass the user's consent information for compliance with privacy regulations.
         *
         * @param consentInformation Contains consent strings provided by privacy regulations.
         */
        public fun setConsentInformation(consentInformation: ConsentInformation): Builder =
            apply { this.consentInformation = consentInformation }

        // The placement ids are currently ignored; the builder does not store them.
        public fun setPlacementIds(placementIds: Set<String>): Builder = this

        /**
         * Use this property to set the client version.
         *
         * @param clientVersion Client version string.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        public fun setClientVersion(clientVersion: String): Builder = apply { this.clientVersion = clientVersion }

        /**
         * Use this property to enable verbose mode. Default: false.
         *
         * @param verbose Enable verbose mode.
         *
         * @see InitSettings.Builder.setTest
         */
        public fun setVerbose(verbose: Boolean): Builder = apply { this.verbose = verbose }

        /**
         * Use this property to enable testing mode. Default: false.
         *
         * ### *Recommendations*
         *
         * - Use testing mode only if you need to debug your application.
         * - Don't use it in production.
         *
         * @param test Enable testing mode.
         *
         * @see InitSettings.Builder.setVerbose
         */
        public fun setTest(test: Boolean): Builder = apply { this.test = test }

        /**
         * placementIds is never passed, so it always keeps its null default when built here. Unset
         * test and verbose become false, and unset userProperties, consentInformation and
         * clientVersion stay null.
         */
        public fun build(): InitSettings =
            InitSettings(
                userProperties = userProperties,
                consentInformation = consentInformation,
                clientVersion = clientVersion,
                test = test ?: false,
                verbose = verbose ?: false,
            )
    }
}
