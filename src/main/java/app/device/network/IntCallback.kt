/*
 * Single-method callback that hands its caller an integer result code.
 */
package app.device.network

interface IntCallback {
    fun onResult(code: Int)
}
