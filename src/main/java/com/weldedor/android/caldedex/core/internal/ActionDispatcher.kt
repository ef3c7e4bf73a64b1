package com.weldedor.android.caldedex.core.internal

internal class ActionDispatcher<Action>(
    var state: State<Action>,
    val enabled: Boolean
) {
    /**
     * Each listen call adds a new lambda, so registering the same state and action twice runs
     * onAction twice. Listeners are never removed.
     */
    private val listeners = mutableSetOf<(State<Action>, Any?) -> Unit>()

    fun listen(
        state: State<Action>,
        action: Enum<*>,
        onAction: () -> Unit
    ) {
        listeners.add { s, a ->
            if (state == s && action == a) {
                onAction()
            }
        }
    }

    companion object {
        fun <Action : Any> dispatch(
            dispatcher: ActionDispatcher<Action>,
            state: State<Action>,
            action: Any
        ) {
            // Every listener is called, but only those registered with an equal state and action
            // run. The enabled flag and the dispatcher's own state are not checked here.
            dispatcher.listeners.forEach { listener -> listener(state, action) }
        }
    }

    interface State<Action> {
        /**
         * Returns the state reached by taking the given action from this state, or null if there is none.
         */
        fun transition(action: Action): State<Action>? = null
    }
}
