/*
 * Identifies a LevelPlay ad unit by id and optional bid floor.
 */
package melvelix

data class MelveLixAdKey(
    val adUnitId: String,
    val bidFloor: Double?
)
