/*
 * Pairs a metric with a predicate that compares a number against a target value through a
 * comparison operator.
 */
package com.weldedor.android.caldedex.core.internal

internal data class Condition(
    val metric: Metric,
    val predicate: Predicate.Number,
) {
    internal sealed class Predicate {
        data class Number(val op: ComparisonOperator, val target: Double) : Predicate()
    }
}
