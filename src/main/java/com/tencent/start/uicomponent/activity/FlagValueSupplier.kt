package com.tencent.start.uicomponent.activity

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf

/**
 * Wraps a fixed string and flag so they can be passed as a zero-argument supplier; each call
 * builds new Koin parameters.
 */
class FlagValueSupplier(
    private val value: String,
    private val flag: Boolean,
) : () -> DefinitionParameters {
    override fun invoke(): DefinitionParameters {
        return parametersOf(value, flag)
    }
}
