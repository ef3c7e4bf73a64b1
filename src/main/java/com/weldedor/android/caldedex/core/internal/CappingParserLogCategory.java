/*
 * Defines the log category tag for the capping parser.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class CappingParserLogCategory {
    @NotNull
    public static final String CAPPING_PARSER_TAG = Category.constructor_impl("CAPPING-PARSER");
}
