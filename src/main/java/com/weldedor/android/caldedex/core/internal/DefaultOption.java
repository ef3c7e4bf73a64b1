/*
 * Singleton Option with no members of its own.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;

public final class DefaultOption implements Option {
   @NotNull
   public static final DefaultOption INSTANCE = new DefaultOption();
}
