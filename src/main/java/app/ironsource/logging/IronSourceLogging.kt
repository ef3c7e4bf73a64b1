package app.ironsource.logging

import com.drabenex.caldedex.core.utils.logging.Category

/** The ironSource log category, as the bidding adapters name it. */
internal fun Category.Companion.ironSource(): Category = Category.ironSource
