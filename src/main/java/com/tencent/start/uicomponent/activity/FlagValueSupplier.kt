package com.tencent.start.uicomponent.activity

import u788.u781.u780.u788.u58f
import u788.u781.u780.u788.u620

/**
 * Wraps a fixed string and flag so they can be passed as a zero-argument supplier; each call
 * delegates to u620 again.
 */
class FlagValueSupplier(
    private val value: String,
    private val flag: Boolean,
) : () -> u58f {
    override fun invoke(): u58f {
        return u620.`֏`(value, flag)
    }
}
