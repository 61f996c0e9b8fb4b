package com.tencent.start.data

/**
 * The streaming settings the user picks: zone, resolution (height) and frame rate.
 */
data class Settings(val zone: String, val resolution: Int, val fps: Int)
