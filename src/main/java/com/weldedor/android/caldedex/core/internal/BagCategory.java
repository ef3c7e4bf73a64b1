/*
 * Holds one logging category constant, created once at class load from the tag "CAT-BAG".
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class BagCategory {
    @NotNull
    public static final String CATEGORY = Category.constructor_impl("CAT-BAG");
}
