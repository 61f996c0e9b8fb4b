package app.util

/**
 * 测量一段代码的执行时间
 * @param code 需要计时的代码块
 * @return 代码执行时间（单位 毫秒）
 */
inline fun measureTime(code: () -> Unit): Double {
    val startTime = System.nanoTime()
    code()
    val endTime = System.nanoTime()
    // Nanoseconds divided by 1e6 give milliseconds, for example 2500000 ns is 2.5 ms.
    return (endTime - startTime) / 1e6
}
