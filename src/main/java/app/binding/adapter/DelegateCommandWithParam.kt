/*
 * Single-parameter guarded command that the binding adapters use to receive a menu item id or a
 * checked state; the action is skipped when the guard returns false.
 */
package app.binding.adapter

class DelegateCommandWithParam<T> {
    private var execute: (T) -> Unit
    private var canExecute: ( () -> Boolean)? = null

    constructor(execute: (T) -> Unit) {
        this.execute = execute
    }

    fun execute(parameter: T) {
        if (checkCanExecute()) {
            execute.invoke( parameter)
        }
    }

    constructor(execute: (T) -> Unit, canExecute: () -> Boolean) {
        this.execute = execute
        this.canExecute = canExecute
    }

    private fun checkCanExecute(): Boolean {
        return canExecute?.invoke() ?: true
    }
}
