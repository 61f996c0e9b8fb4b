/*
 * Declares the Koin module that wires the app's start-up objects. Most entries are single shared
 * instances built on first lookup, and the two marked createdAtStart are built as soon as Koin
 * starts. The splash view model is a viewModel entry, so Koin gives each owner its own instance.
 * Each get() argument is resolved by type when the entry is built, so the order of declarations
 * here does not matter.
 */
package app.zenmedor.di

import api.report.EventReporter
import app.cloudconfig.CloudApi
import app.cloudconfig.handle.ConfigHandle
import app.zennorio.wrapper.ZennoRioWrapper
import app.data.game.AuthSession
import app.data.game.LocalAuthSession
import app.menu.MenuCallback
import app.menu.NoOpMenuCallback
import app.prefs.PrefsStore
import app.splash.viewmodel.SplashViewModel
import com.tencent.start.api.login.LoginAPI
import com.tencent.start.login.QQLogin
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val startModules: Module = module {
    // QQ login
    single<LoginAPI> { QQLogin("YOUR_QQ_APP_ID") }
    // Cloud game wrapper, created at start
    single(createdAtStart = true) { ZennoRioWrapper() }
    // Preferences and Cloud API
    single { PrefsStore(androidContext(), "com.tencent.start.zenmedor") }
    // Koin resolves storage by the parameter's declared type, and the lookup fails when CloudApi
    // is first built if no loaded module provides that type.
    single { CloudApi(storage = get()) }
    // Local auth session backed by the preferences
    single<AuthSession> { LocalAuthSession(localStorage = get()) }
    // ConfigHandle with provided public key
    single {
        // The context argument comes from the Android context given to androidContext when Koin
        // starts. The public key is passed as a base64 string together with the channel and SDK
        // identifiers.
        ConfigHandle(
            context = get(),
            authSession = get(),
            channelId = "YOUR_APP_ID",
            base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkmX6q5Au3+slsa2WBLOO1JzTTL7eMGPLWxuKttNXlR/gYc7mCJ6fuJGgnGUSbMaeiqrd8+37vxEW4U8DO33s8BvetrrQQjEGXepXiZ0yFi9cwLKpPR7UouCV9n2rIW8gvKtER6bKxr14SJ7l4BDOQSsm5ZJEJBSZLiLyul0dknsOcwZPVoE3HxnS3EZqotb9rJ5ZLFpijRIuW5P1IjJrLvSMnqamnciZccBVkpUOhy0Sh19xAy/aXLrC4yfvXk1mdwKn4lC5+GTdLcs2y0w6qHEvG5QsCB5xSzxiLUr69pRU7lIClHGibyfuw/w+/+W2z7QiAso8Xc6t7OczvqLqvQIDAQAB",
            sdkVersion = "0.10.203.3838",
            debug = false
        )
    }
    // Event reporter, created at start
    single(createdAtStart = true) { EventReporter(applicationContext = get(), userRepository = get(), appId = "YOUR_APP_KEY", debug = false) }
    // Splash ViewModel
    viewModel { SplashViewModel(get(), get(), get(), get()) }
    // Menu callback that does nothing
    single<MenuCallback> { NoOpMenuCallback() }
}
