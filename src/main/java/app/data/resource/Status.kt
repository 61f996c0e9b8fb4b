/*
 * Lists the three states a loaded data result can be in.
 */
package app.data.resource

enum class Status {
    LOADING,
    SUCCESS,
    ERROR
}
