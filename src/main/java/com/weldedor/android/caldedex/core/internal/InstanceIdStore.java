/*
 * A contract for saving a list of instance ids and reading the stored ids back as strings.
 */
package com.weldedor.android.caldedex.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface InstanceIdStore {

    void saveInstances(@NotNull ArrayList instanceIdList);

    @NotNull
    List<String> getInstanceIds();
}
