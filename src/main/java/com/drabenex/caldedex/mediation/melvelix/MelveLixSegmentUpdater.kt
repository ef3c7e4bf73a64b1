/*
 * Turns a map of user properties into a LevelPlay segment and sends it to the SDK only when the
 * resulting segment data differs from what was last sent. Four known keys are applied only when
 * the value has the expected type, and other keys become custom string properties. The last sent
 * data is kept in object state, so a repeated call with equivalent input skips both the SDK call
 * and the logging.
 */
package com.drabenex.caldedex.mediation.melvelix

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.segment.LevelPlaySegment

internal object MelveLixSegmentUpdater {

    private var lastSegmentData: ArrayList<*> = ArrayList<Any?>()

    fun updateSegment(params: Map<String, Any?>) {
        val segment = LevelPlaySegment()
        applyToSegment(segment, params)

        val segmentData = segment.segmentData
        // The check compares built segment data rather than the input map, so inputs that differ
        // only in entries of the wrong type count as equal.
        if (segmentData == lastSegmentData) return

        LevelPlay.setSegment(segment)

        CaldeDexLogger.info(Category.melveLixCategory()) {
            "Set segment: $segmentData"
        }

        // If more entries pass the type filters than the segment data holds, the collected entries
        // are logged as exceeded. For example, three accepted entries against segment data of size
        // two trigger the debug log.
        val ignoredParams = collectSegmentProperties(params)
        if (ignoredParams.size > segmentData.size) {
            CaldeDexLogger.debug(Category.melveLixCategory()) {
                "Segment custom properties are exceeded: $ignoredParams"
            }
        }

        // Updated only after a send; the early return above leaves it unchanged.
        lastSegmentData = segmentData
    }

    private fun applyToSegment(segment: LevelPlaySegment, params: Map<String, Any?>) {
        // Values of the wrong type are skipped silently. For example, "level" given as a Long or
        // "iap_total" given as an Int is ignored, and non-String custom values are dropped.
        params.forEach { (key, value) ->
            when (key) {
                "paying" -> applyPaying(segment, value)
                "iap_total" -> applyIapTotal(segment, value)
                "segment_name" -> applySegmentName(segment, value)
                "level" -> applyLevel(segment, value)
                else -> setCustomProperty(segment, key, value)
            }
        }
    }

    private fun applyPaying(segment: LevelPlaySegment, value: Any?) {
        if (value is Boolean) segment.setPaying(value)
    }

    private fun applyIapTotal(segment: LevelPlaySegment, value: Any?) {
        if (value is Double) segment.setIapTotal(value)
    }

    private fun applySegmentName(segment: LevelPlaySegment, value: Any?) {
        if (value is String) segment.setSegmentName(value)
    }

    private fun applyLevel(segment: LevelPlaySegment, value: Any?) {
        if (value is Int) segment.setLevel(value)
    }

    private fun setCustomProperty(segment: LevelPlaySegment, key: String, value: Any?) {
        if (value is String) segment.setCustom(key, value)
    }

    /**
     * Uses the same type filters as applyToSegment to build key-to-text pairs, which are used only
     * to count and log the accepted entries.
     */
    private fun collectSegmentProperties(params: Map<String, Any?>): List<Any> =
        params.mapNotNull { (key, value) ->
            when (key) {
                "paying" -> if (value is Boolean) key to value.toString() else null
                "iap_total" -> if (value is Double) key to value.toString() else null
                "level" -> if (value is Int) key to value.toString() else null
                "segment_name" -> if (value is String) key to value else null
                else -> if (value is String) key to value else null
            }
        }
}
