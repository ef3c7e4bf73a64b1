/*
 * Compares element models by the order value taken from their params, for use when sorting them.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.model.ElementModel
import java.util.Comparator

/**
 * Orders models by their order value, ascending.
 */
internal class ModelOrderComparator : Comparator<ElementModel<*>> {

    override fun compare(m1: ElementModel<*>, m2: ElementModel<*>): Int {
        // compareValues puts a null before any non-null value. For example, orders 3 and 1 give a
        // positive result, so the model with order 1 sorts first.
        return compareValues(m1.getParams().getOrder(), m2.getParams().getOrder())
    }
}
