package com.drabenex.caldedex.core.api.entities

/** Edits a [CustomProperties.Builder] (seeded with the current custom properties) for [editCustomProperties]. */
fun interface CustomPropertiesEditor {
    fun edit(builder: CustomProperties.Builder)
}
