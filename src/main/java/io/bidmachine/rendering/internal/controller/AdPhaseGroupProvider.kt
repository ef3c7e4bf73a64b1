/*
 * Acts as a factory function: each invoke builds a new AdPhaseGroup from the groupParams of the
 * params given at construction.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.groups.AdPhaseGroup
import io.bidmachine.rendering.model.AdPhaseParams

internal class AdPhaseGroupProvider(private val params: AdPhaseParams) : () -> AdPhaseGroup {

    override fun invoke(): AdPhaseGroup {
        return AdPhaseGroup(params.groupParams)
    }

}
