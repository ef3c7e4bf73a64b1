package com.drabenex.caldedex.core.domain.mediation

/** Told of the user id whenever the user properties change. */
fun interface UserIdListener {
    fun onUserIdChanged(userId: String?)
}
