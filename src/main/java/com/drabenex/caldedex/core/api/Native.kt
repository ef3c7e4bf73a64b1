package com.drabenex.caldedex.core.api

/**
 * A native placement of the classic API; so far it holds the sizes a native ad takes.
 */
class Native private constructor() {
    enum class Size { COMPACT, STANDARD }
}
