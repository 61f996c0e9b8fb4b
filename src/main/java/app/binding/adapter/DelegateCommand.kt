/*
 * Wraps a no-argument action with an optional guard, and execute runs the action only when the
 * guard is absent or returns true.
 */
package app.binding.adapter

class DelegateCommand {
    private var execute: () -> Unit
    private var canExecute: ( () -> Boolean)? = null

    constructor(execute: () -> Unit) {
        this.execute = execute
    }

    constructor(execute: () -> Unit, canExecute: () -> Boolean) {
        this.execute = execute
        this.canExecute = canExecute
    }

    fun execute() {
        if (checkCanExecute()) {
            execute.invoke()
        }
    }

    private fun checkCanExecute(): Boolean {
        // The guard is evaluated again on every execute call; its result is not cached.
        return canExecute?.invoke() ?: true
    }
}
