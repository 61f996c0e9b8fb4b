/*
 * Two-argument guarded command: execute passes both parameters to the stored action when there is
 * no guard or the guard returns true, and otherwise does nothing.
 */
package app.binding.adapter

class DelegateCommandTwoParams<T1, T2> {
    private var execute: (T1, T2) -> Unit
    /**
     * Stays null when the one-argument constructor is used.
     */
    private var canExecute: ( () -> Boolean)? = null

    constructor(execute: (T1, T2) -> Unit) {
        this.execute = execute
    }

    fun execute(parameter1: T1, parameter2: T2) {
        if (checkCanExecute()) {
            execute.invoke(parameter1, parameter2)
        }
    }

    constructor(execute: (T1, T2) -> Unit, canExecute: () -> Boolean) {
        this.execute = execute
        this.canExecute = canExecute
    }

    private fun checkCanExecute(): Boolean {
        return canExecute?.invoke() ?: true
    }
}
