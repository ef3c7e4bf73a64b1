/*
 * Singleton Placeholder with no members of its own; use INSTANCE.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;

public final class DefaultPlaceholder implements Placeholder {

    @NotNull
    public static final DefaultPlaceholder INSTANCE = new DefaultPlaceholder();
}
