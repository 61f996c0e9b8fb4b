/*
 * Holds a three-argument action and an optional guard, and execute forwards its arguments only if
 * the guard is absent or returns true.
 */
package app.binding.adapter

class DelegateCommandThreeParams<T1, T2, T3> {
    private var execute: (T1, T2, T3) -> Unit
    private var canExecute: ( () -> Boolean)? = null

    constructor(execute: (T1, T2, T3) -> Unit) {
        this.execute = execute
    }

    fun execute(parameter1: T1, parameter2: T2, parameter3: T3) {
        if (checkCanExecute()) {
            execute.invoke(parameter1, parameter2, parameter3)
        }
    }

    constructor(execute: (T1, T2, T3) -> Unit, canExecute: () -> Boolean) {
        this.execute = execute
        this.canExecute = canExecute
    }

    /**
     * The guard takes no arguments, so it cannot depend on the values being passed.
     */
    private fun checkCanExecute(): Boolean {
        return canExecute?.invoke() ?: true
    }
}
