/*
 * Holds the one KoinApplication; reading it before assignment throws.
 */
package com.tencent.start.uicomponent.di2

import org.koin.core.KoinApplication

internal object KoinHolder {
    lateinit var koinApplication: KoinApplication
}
