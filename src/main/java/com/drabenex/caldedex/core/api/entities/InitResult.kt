/*
 * Reports how SDK initialization ended: either a success holding the session id, or one of three
 * fixed errors, each with its own numeric code and message.
 */
package com.drabenex.caldedex.core.api.entities

public sealed class InitResult {

    public data class Success(public val sessionId: String) : InitResult()

    public sealed class Error : InitResult() {
        /**
         * Codes run from 1 to 3 and are unique across the three error objects, so callers can
         * match on the number.
         */
        public abstract val errorCode: Int
        public abstract val message: String

        public object RequestFailed : InitResult.Error() {
            override val errorCode: Int = 1
            override val message: String = "Initialization request failed."
        }

        public object ReInit : InitResult.Error() {
            override val errorCode: Int = 2
            override val message: String = "SDK already initialized."
        }

        public object AppDisabled : InitResult.Error() {
            override val errorCode: Int = 3
            override val message: String = "Application disabled."
        }
    }
}
