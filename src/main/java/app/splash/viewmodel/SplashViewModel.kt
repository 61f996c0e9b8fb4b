/*
 * Backs the splash screen: it holds data-bound visibility flags and click commands that the view
 * supplies, persists the chosen login token, and drives SDK start-up, authentication and update
 * checks. SDK calls answer through listeners, and results reach subscribers as EventBus posts.
 * initSdk posts EventSdkReady, while sdkAuth or sdkAuthByToken chain into sdkGetUserInfo, which is
 * the only place that posts a successful EventSdkAuth; a failure at any auth step posts
 * EventSdkAuth with success false. Login credentials sit in storage under the loginPlatform and
 * loginToken keys, written by saveLoginResult and read back by loadLoginResult, while the start
 * token goes to userRepository.
 */
package app.splash.viewmodel

import android.content.Context
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.log.LogHelper
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.start.BuildConfig as AppConfig
import app.cloudconfig.CloudApi as CloudAPI
import app.zennorio.wrapper.ZennoRioWrapper as StartAPI
import app.prefs.PrefsStore as StorageAPI
import app.login.LoginResult
import app.login.LoginType
import app.binding.adapter.DelegateCommand
import app.binding.adapter.DelegateCommandWithParam
import app.data.game.LoginUser as User
import app.data.game.AuthSession as UserRepository
import app.sdk.event.EventSdkAuth
import app.sdk.event.EventSdkReady
import com.tencent.start.login.QQLogin
import com.tencent.start.sdk.CGAuthorizedResultListener
import com.tencent.start.sdk.CGInitResultListener
import com.tencent.start.sdk.CGStartUserInfoListener
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.greenrobot.eventbus.EventBus

class SplashViewModel(
    val userRepository: UserRepository,
    val storage: StorageAPI,
    val cloud: CloudAPI,
    val api: StartAPI
) : ViewModel() {
    /**
     * The same LiveData object the repository holds, so observers here see whatever the repository
     * publishes.
     */
    val userData: LiveData<User> = userRepository.userLiveData
    /**
     * Every command slot starts empty and is filled by its matching setter, so bindings see null
     * until the view installs a command.
     */
    val clickLaunchCommand: ObservableField<DelegateCommand> = ObservableField<DelegateCommand>()
    val launchGameCommand: ObservableField<DelegateCommand> = ObservableField<DelegateCommand>()
    val clickNetworkCommand: ObservableField<DelegateCommand> = ObservableField<DelegateCommand>()
    /**
     * Holds only the switch state; the command set through setCheckSwitchCommand receives the
     * Boolean when the switch changes.
     */
    val checkSwitchOn: ObservableBoolean = ObservableBoolean(false)
    val checkSwitchCommand: ObservableField<DelegateCommandWithParam<Boolean>> = ObservableField<DelegateCommandWithParam<Boolean>>()
    val clickQQLoginCommand: ObservableField<DelegateCommand> = ObservableField<DelegateCommand>()
    val clickQQLogoutCommand: ObservableField<DelegateCommand> = ObservableField<DelegateCommand>()
    val clickDialogCloseCommand: ObservableField<DelegateCommand> = ObservableField<DelegateCommand>()
    val longClickLaunchCommand: ObservableField<DelegateCommand> = ObservableField<DelegateCommand>()
    /**
     * Written only by sdkGetUserInfo on success, so it stays null until the first user info
     * arrives.
     */
    val userNickName: ObservableField<String> = ObservableField<String>()
    /**
     * All three visibility flags start false, so the login button, loading indicator and launch
     * button stay hidden until a caller shows them.
     */
    val isLoginBtnVisible: ObservableBoolean = ObservableBoolean(false)
    val isLoadingVisible: ObservableBoolean = ObservableBoolean(false)
    val isLaunchBtnVisible: ObservableBoolean = ObservableBoolean(false)

    /**
     * Returns whatever start token the repository last stored through saveAuthResult in the auth
     * callbacks.
     */
    fun loadAuthResult(): String? {
        return userRepository.getAuthResult()
    }

    fun loadLoginResult(): LoginResult? {
        var localToken: LoginResult? = null
        try {
            // Platforms are stored by enum ordinal, so reordering LoginType would make saved
            // values point at another type; with nothing saved the NONE default matches no branch
            // and the result stays null.
            val platform = storage.getInt("loginPlatform", LoginType.NONE.ordinal)
            val token = storage.getString("loginToken", null)
            if (token != null) {
                // Only QQ is handled, so any other stored platform yields null even when a token
                // string exists.
                when (platform) {
                    LoginType.QQ.ordinal -> {
                        // A malformed token makes decoding throw, and the catch below turns that
                        // into a log line and a null result.
                        val tk = Json.decodeFromString<QQLogin.QQLoginToken>(token)
                        localToken = LoginResult(LoginType.QQ, tk)
                    }
                }
            }
        } catch (e: Throwable) {
            LogHelper.e(e.message ?: "Error when loadLoginResult")
        }
        return localToken
    }

    /**
     * Writes the same flag as showLoading.
     */
    fun setLoadingStatus(loading: Boolean) {
        isLoadingVisible.set(loading)
    }

    fun setCheckSwitchOn(on: Boolean) {
        checkSwitchOn.set(on)
    }

    fun setCheckSwitchCommand(checkCommand: DelegateCommandWithParam<Boolean>) {
        checkSwitchCommand.set(checkCommand)
    }

    fun setClickLaunchCommand(clickCommand: DelegateCommand) {
        clickLaunchCommand.set(clickCommand)
    }

    fun setLaunchGameCommand(clickCommand: DelegateCommand) {
        launchGameCommand.set(clickCommand)
    }

    fun setClickNetworkCommand(clickCommand: DelegateCommand) {
        clickNetworkCommand.set(clickCommand)
    }

    fun setClickQQLoginCommand(clickCommand: DelegateCommand) {
        clickQQLoginCommand.set(clickCommand)
    }

    fun setClickQQLogoutCommand(clickCommand: DelegateCommand) {
        clickQQLogoutCommand.set(clickCommand)
    }

    fun setClickDialogCloseCommand(clickCommand: DelegateCommand) {
        clickDialogCloseCommand.set(clickCommand)
    }

    fun setLongClickLaunchCommand(longClickCommand: DelegateCommand) {
        longClickLaunchCommand.set(longClickCommand)
    }

    fun saveLoginResult(loginResult: LoginResult) {
        try {
            LogHelper.i("saveLoginResult")
            // The platform is written before the type check, so every type is recorded, but only a
            // QQ token is serialized.
            storage.putInt("loginPlatform", loginResult.type.ordinal)
            when (loginResult.type) {
                LoginType.QQ -> {
                    // The cast throws if a QQ result carries another token class; the catch logs
                    // it, and the platform written above stays stored.
                    val token = Json.encodeToString(loginResult.token as QQLogin.QQLoginToken)
                    storage.putString("loginToken", token)
                }
                else -> {}
            }
        } catch (e: Throwable) {
            LogHelper.e(e.message ?: "Error when saveLoginResult")
        }
    }

    fun initSdk(context: Context) {
        // A stored envType overrides the build's ENV_TYPE default.
        val envType = storage.getInt("envType", AppConfig.ENV_TYPE)
        api.init(context, envType, object : CGInitResultListener {
            // Error code 20203 is reported as success with needUpdate set, so listeners must
            // check needUpdate rather than success alone. Every other error posts a failure
            // that carries the module, code and extra value.
            override fun onError(module: Int, errCode: Int, extInt: Int) {
                // 20203 means the app needs an update; the SDK still counts as ready
                if (errCode != 20203) {
                    EventBus.getDefault()
                        .post(
                            EventSdkReady(
                                success = false,
                                needUpdate = false,
                                module = module,
                                errorCode = errCode,
                                subCode = extInt
                            )
                        )
                } else {
                    EventBus.getDefault()
                        .post(
                            EventSdkReady(
                                success = true,
                                needUpdate = true,
                                module = module,
                                errorCode = errCode,
                                subCode = extInt
                            )
                        )
                }
            }

            // A plain success carries needUpdate false and no error fields.
            override fun onSuccess() {
                EventBus.getDefault()
                    .post(EventSdkReady(success = true, needUpdate = false))
            }
        })
    }

    /**
     * Any login type other than QQ throws at call time, before the SDK is contacted. On success
     * the user is not reported yet: the start token and user are handed to sdkGetUserInfo, and the
     * successful EventSdkAuth comes only from there.
     */
    fun sdkAuth(loginResult: LoginResult) {
        var qqToken: QQLogin.QQLoginToken?
        when (loginResult.type) {
            LoginType.QQ -> {
                qqToken = loginResult.token as QQLogin.QQLoginToken
                api.loginByPassword(
                    qqToken.openId,  //openId
                    qqToken.accessToken,  //accessToken
                    "200018",
                    object : CGAuthorizedResultListener {
                        override fun onSuccess(
                            userId: String,
                            startToken: String,
                            iType: Int,
                            extInt: Int
                        ) {
                            // Tags later crash reports with the SDK's user id.
                            CrashReport.setUserId(userId)
                            // Saved only after the SDK accepts the credentials, so rejected
                            // credentials never overwrite the stored login.
                            saveLoginResult(loginResult)
                            // 传入ticket
                            userRepository.saveAuthResult(startToken)
                            val user = User(
                                loginResult.type,
                                loginResult.token,
                                userId,
                                startToken,
                                iType
                            )
                            LogHelper.i("sdkAuth OK user: ${user}")
                            sdkGetUserInfo(startToken, user)
                        }

                        // A failed login posts EventSdkAuth with success false, and nothing is
                        // saved.
                        override fun onError(module: Int, errorCode: Int, extInt: Int) {
                            EventBus.getDefault()
                                .post(
                                    EventSdkAuth(
                                        success = false,
                                        module = module,
                                        errorCode = errorCode,
                                        subCode = extInt
                                    )
                                )
                        }
                    })
            }
            else -> throw RuntimeException("unsupported login type ${loginResult.type}")
        }
    }


    /**
     * Follows the same success path as sdkAuth but logs in with a token and does not call
     * saveLoginResult; loginResult only supplies the type and token stored in the User.
     */
    fun sdkAuthByToken(loginResult: LoginResult, token: String) {
        api.loginByToken(token, object : CGAuthorizedResultListener {
            override fun onSuccess(userId: String, startToken: String, iType: Int, extInt: Int) {
                CrashReport.setUserId(userId)
                userRepository.saveAuthResult(startToken)
                val user = User(loginResult.type, loginResult.token, userId, startToken, iType)
                LogHelper.i("sdkAuthByToken OK user: $user")
                sdkGetUserInfo(startToken, user)

            }

            override fun onError(module: Int, errorCode: Int, extInt: Int) {
                EventBus.getDefault()
                    .post(
                        EventSdkAuth(
                            success = false,
                            module = module,
                            errorCode = errorCode,
                            subCode = extInt
                        )
                    )
            }

        })
    }

    /**
     * The User passed in is updated in place with the nickname and avatar, saved to the
     * repository, shown through userNickName and then posted.
     */
    fun sdkGetUserInfo(token: String, user: User) {
        api.getUserInfo(token, object : CGStartUserInfoListener {
            override fun onSuccess(
                userId: Int,
                nickName: String,
                avatar: String,
                lastLogin: String
            ) {
                user.nickName = nickName
                user.avatar = avatar
                userRepository.saveUser(user)
                userNickName.set(nickName)
                LogHelper.i("sdkGetUserInfo OK user: $user")

                // Posted only after the repository save and the nickname update, so subscribers
                // see a user that is already stored.
                EventBus.getDefault()
                    .post(EventSdkAuth(success = true, user = user))
            }

            // A user-info failure is reported as an auth failure, although the start token was
            // already saved by the caller.
            override fun onError(module: Int, errorCode: Int, extInt: Int) {
                EventBus.getDefault()
                    .post(
                        EventSdkAuth(
                            success = false,
                            module = module,
                            errorCode = errorCode,
                            subCode = extInt
                        )
                    )
            }
        })
    }

    /**
     * Clears only the repository's auth result; the loginPlatform and loginToken storage keys are
     * not touched here.
     */
    fun logout() {
        userRepository.clearAuthResult()
    }

    fun setLoginBtnVisible(show: Boolean) {
        isLoginBtnVisible.set(show)
    }

    fun showLoading(show: Boolean) {
        isLoadingVisible.set(show)
    }

    fun setLaunchBtnVisible(show: Boolean) {
        isLaunchBtnVisible.set(show)
    }

    /**
     * Returns true only when the remote config parses fully and reports a version code above
     * the local one. Every failure path yields false.
     */
    fun checkUpgrade(userId: String): Boolean {
        // With updates disabled at build time, no remote config is fetched.
        if (!AppConfig.ENABLE_UPDATE) {
            LogHelper.i(
                "checkUpgrade skipped cause ENABLE_UPDATE is ${AppConfig
                    .ENABLE_UPDATE
                }"
            )
            return false
        }
        // The null default sends a missing config to the else branch.
        val updateInfo = cloud.getCfgString("android-phone-update-info-zenmedor", userId, defaultValue = null)
        if (updateInfo != null) {
            kotlin.runCatching {
                val root = Json.parseToJsonElement(updateInfo)
                // Each !! throws on a missing key, and .int or .boolean throw on a wrongly typed
                // value; runCatching catches these, logs them, and the method falls through to
                // false, so all five keys must be present and well typed for a true result.
                val latestVersionCode = root.jsonObject["latest_version_code"]!!.jsonPrimitive.int
                val latestVersionName = root.jsonObject["latest_version_name"]!!.jsonPrimitive.content
                val downloadUrl = root.jsonObject["download_url"]!!.jsonPrimitive.content
                val whatsNew = root.jsonObject["whats_new"]!!.jsonPrimitive.content
                val forceUpdate = root.jsonObject["force_update"]!!.jsonPrimitive.boolean

                // 3482 is the local version code
                if (3482 < latestVersionCode) {
                    // runCatching is inline, so this return exits checkUpgrade itself with true.
                    // For example, a latest_version_code of 3500 returns true, while 3482 or lower
                    // falls through to false.
                    return true
                }
            }.onFailure {
                LogHelper.e(it, "Error when checkUpgrade ${it.message}")
            }
        } else {
            LogHelper.w("Error when checkUpgrade cause update info is null")
        }
        return false
    }
}
