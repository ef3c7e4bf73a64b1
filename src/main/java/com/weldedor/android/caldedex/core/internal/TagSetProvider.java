/*
 * Supplies a non-null set of tags.
 */
package com.weldedor.android.caldedex.core.internal;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface TagSetProvider {
   @NotNull
   Set<Tag> getTags();
}
