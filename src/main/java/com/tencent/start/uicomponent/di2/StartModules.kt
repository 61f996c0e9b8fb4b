/*
 * Declares the Koin bindings: single instances for the preference store and two API objects, plus
 * a factory for games.
 */
package com.tencent.start.uicomponent.di2

import com.tencent.start.uicomponent.StartGameFactory
import com.tencent.start.uicomponent.cache.PreferenceStore
import com.tencent.start.uicomponent.feedback.FeedbackAPI
import com.tencent.start.uicomponent.api.game.StartAPI
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val startModules: Module = module {
    // Provides a single instance (class)
    single { PreferenceStore(androidContext(), "com.tencent.start.uicomponent") }
    single { StartAPI(androidContext()) }
    single { FeedbackAPI(androidContext()) }
    // Provides a factory (class)
    factory { (loginType: String, needReportResults: Boolean) ->
        val startGame = StartGameFactory.createGame(loginType, needReportResults)
        // Each request builds a new game from two parameters, which callers must pass in the order
        // loginType, then needReportResults.
        startGame
    }
}
