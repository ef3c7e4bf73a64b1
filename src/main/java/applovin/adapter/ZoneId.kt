package applovin.adapter

/** An AppLovin zone, as the instance's `zone_id` names it; its callers read it as `id` and as `zoneId`. */
class ZoneId(val id: String) {
    val zoneId: String get() = id
}
