/*
 * Each ad system carries a fixed integer id, exposed as id.
 */
package com.braviria.internal.ads

import com.braviria.InternalAPI

@InternalAPI
enum class AdSystem(val id: Int) {

    APP(id = 1),
    IRON_SOURCE(id = 2),
    APPLOVIN(id = 3),
}
