/*
 * Exposes a validation step for a parsed IronSource config that returns without checking or
 * changing anything.
 */
package com.drabenex.caldedex.mediation.ironsource.init

import com.drabenex.caldedex.mediation.ironsource.IronSourceConfig

internal object InitParamsValidator {

    /**
     * Performs no validation.
     */
    fun validate(initParams: IronSourceConfig) {

    }
}
