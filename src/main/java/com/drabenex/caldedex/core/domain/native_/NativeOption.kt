/*
 * Sealed option type whose only case, Unavailable, pairs a component with an action.
 */
package com.drabenex.caldedex.core.domain.native_

internal sealed class NativeOption {
    class Unavailable(
        val component: NativeComponent,
        val action: NativeComponentAction
    ) : NativeOption()
}
