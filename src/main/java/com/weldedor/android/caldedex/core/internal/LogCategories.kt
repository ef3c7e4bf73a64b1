/*
 * Logging categories named HTTP, CMP and UMP, added to Category's companion; each read builds a
 * new Category.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category

internal val Category.Companion.http: Category
    get() = Category("HTTP")

internal val Category.Companion.cmp: Category
    get() = Category("CMP")

internal val Category.Companion.ump: Category
    get() = Category("UMP")
