/*
 * Runs the block once and returns its elapsed time in fractional milliseconds.
 */
package com.tencent.start.uicomponent.activity2

fun measureMillis(code: () -> Unit): Double {
    val start = System.nanoTime()
    code()
    val end = System.nanoTime()
    val elapsed = (end - start) / 1_000_000.0
    return elapsed
}
