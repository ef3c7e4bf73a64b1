package com.drabenex.caldedex.mediation.applovin.internal

/** What the MAX creative's button does: a call to action, a next step, not known yet, or the classification failed. */
enum class q { CTA, NEXT, UNKNOWN, ERROR }
