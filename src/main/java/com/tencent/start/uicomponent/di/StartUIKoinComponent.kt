/*
 * Implementers resolve dependencies from KoinHolder's Koin application rather than the global Koin
 * context.
 */
package com.tencent.start.uicomponent.di

import com.tencent.start.uicomponent.di2.KoinHolder
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

interface StartUIKoinComponent : KoinComponent {
    override fun getKoin(): Koin = KoinHolder.koinApplication.koin
}
