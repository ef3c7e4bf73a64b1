/*
 * Stateless singleton transition that maps a StateInput by ordinal: the first constant goes to
 * PrimaryState, the second to SecondaryState and any later one to null.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;

public final class StateMapper implements ActionDispatcher.State {

    @NotNull
    public static final StateMapper INSTANCE = new StateMapper();

    @Override // com.weldedor.android.caldedex.core.internal.ActionDispatcher.State
    public final ActionDispatcher.State transition(Object obj) {
        StateInput input = (StateInput) obj;
        // A null input throws NullPointerException here, and an argument that is not a StateInput
        // already fails the cast above.
        input.getClass();
        int ordinal = input.ordinal();
        if (ordinal == 0) {
            return PrimaryState.INSTANCE;
        }
        if (ordinal != 1) {
            return null;
        }
        return SecondaryState.INSTANCE;
    }
}
