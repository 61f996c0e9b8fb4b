/*
 * Guarded three-argument predicate: execute returns the action's Boolean result, or false when the
 * guard blocks the call.
 */
package app.binding.adapter

class DelegatePredicateThreeParams<T1, T2, T3> {
    private var execute: (T1, T2, T3) -> Boolean
    private var canExecute: ( () -> Boolean)? = null

    constructor(execute: (T1, T2, T3) -> Boolean) {
        this.execute = execute
    }

    fun execute(parameter1: T1, parameter2: T2, parameter3: T3): Boolean {
        if (checkCanExecute()) {
            return execute.invoke(parameter1, parameter2, parameter3)
        }
        // Callers cannot tell a blocked call from an action that returned false, because both give
        // false.
        return false
    }

    constructor(execute: (T1, T2, T3) -> Boolean, canExecute: () -> Boolean) {
        this.execute = execute
        this.canExecute = canExecute
    }

    private fun checkCanExecute(): Boolean {
        return canExecute?.invoke() ?: true
    }
}
