/*
 * Decides whether a name passes by checking it against a replaceable set of allowed names, and
 * treats the absence of a set as no restriction.
 */
package com.weldedor.android.caldedex.core.internal;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A null set allows every name.
public final class AllowedNamesFilter implements AllowedFilter{

    @Nullable
    public Set<String> allowedNames = null;

    @Override
    public final void setAllowedNames(@Nullable Set<String> allowed) {
        allowedNames = allowed;
    }

    @Override
    public final boolean isAllowed(@NotNull String item) {
        // The field is read once into a local, so the null check and the membership test use the
        // same set object.
        Set<String> set = allowedNames;
        return set == null || set.contains(item);
    }
}
