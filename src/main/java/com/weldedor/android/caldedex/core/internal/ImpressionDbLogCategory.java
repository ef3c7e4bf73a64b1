/*
 * Defines the log category tag for the impression database.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class ImpressionDbLogCategory {
    @NotNull
    public static final String IMPRESSION_DB_TAG = Category.constructor_impl("IMPRESSION-DB");
}
