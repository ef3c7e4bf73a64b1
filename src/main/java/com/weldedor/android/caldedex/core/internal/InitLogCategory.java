/*
 * Holds the INIT logging category tag that the advertising id debug log uses.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class InitLogCategory {

    @NotNull
    public static final String initTag = Category.constructor_impl("INIT");
}
