/*
 * A read-only contract that exposes a version code, two nullable boolean flags looked up by an
 * integer index, and five nullable string values.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.Nullable;

public interface ServerConfigReader {

    int getVersionCode();

    @Nullable
    Boolean getFlagForLevel(int index);

    @Nullable
    Boolean getBoolFlagForLevel(int index);

    @Nullable
    String getPrimaryValue();

    @Nullable
    String getSecondaryValue();

    @Nullable
    String getTertiaryValue();

    @Nullable
    String getQuaternaryValue();

    @Nullable
    String getQuinaryValue();
}
