package com.drabenex.caldedex.core.api

/**
 * A banner placement of the classic API; so far it holds the sizes a banner takes.
 */
class Banner private constructor() {
    /**
     * The fixed sizes, and an adaptive one that fits the width it was given.
     */
    sealed class Size {
        object Phone : Size()
        object Tablet : Size()
        object Mrec : Size()
        class Adaptive(val width: Int, val height: Int, val maxWidth: Int?) : Size()
    }
}
