/*
 * Value-type bid partner holding an id, a name and a parameter map.
 */
package com.drabenex.caldedex.core.domain.initialization.entities

data class BidPartner(
    val id: String,
    val name: String,
    val params: Map<String, Any?>,
){
    override fun toString(): String = "BidPartner(id=$id, name=$name, params=$params)"
}
