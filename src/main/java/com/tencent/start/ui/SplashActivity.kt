/*
 * Runs the splash screen that must succeed before a cloud game can start. It checks runtime
 * permissions, initializes an SDK in the background, restores or obtains a login, and
 * authenticates that login with the SDK. It then checks for a required update and starts the
 * launch activity with a built command line. Control moves mostly through EventBus events,
 * onSDKReady and onSDKAuth, delivered on the main thread; these decide whether the view model
 * shows the login button or the launch button. The activity registers itself in onCreate and wires
 * the view-model commands in onPostCreate. Game options are kept as StartCGSettings string extras
 * and PrefsStore ints, read when the game launches and editable through a developer dialog.
 */
package com.tencent.start.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil

import com.orhanobut.logger.Logger
import com.tencent.start.BuildConfig
import app.prefs.PrefsStore as StorageAPI
import com.tencent.start.api.login.LoginAPI
import app.login.LoginCallback as LoginListener
import app.login.LoginResult
import api.report.EventReporter as BeaconAPI
import app.binding.adapter.DelegateCommand
import app.binding.adapter.DelegateCommandWithParam
import app.device.network.NotchCompat
import app.util.anyCode
import app.util.errorCodeMap
import app.util.isLoginOtherSide
import app.util.isLoginUnauthorized
import app.common.view.CustomAlertBuilder
import app.common.view.CustomToastBuilder
import com.tencent.start.common.view.SimpleDialog
import app.ui.databinding.network.SplashBinding as ActivitySplashBinding
import app.ui.databinding.network.DialogNetworkOptimizationBinding
import app.sdk.event.EventSdkAuth as EventSDKAuth
import app.sdk.event.EventSdkReady as EventSDKReady
import com.tencent.start.nba2kol2.R
import com.tencent.start.sdk.StartCGSettings
import com.tencent.start.uicomponent.activity.StartZennoRioLaunchActivity
import app.splash.viewmodel.SplashViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.alert
import org.jetbrains.anko.browse
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.customView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.editText
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.spinner
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.verticalLayout

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SplashActivity : AppCompatActivity(), LoginListener {

    /**
     * Resolved through Koin on first access. onCreate binds it to the layout, so every set* call
     * below shows up on screen through data binding.
     */
    private val _viewModel by lazy { getViewModel<SplashViewModel>() }
    /**
     * Lazy, so Koin resolves the LoginAPI on first use. onCreate registers this activity with it,
     * which routes login outcomes back to onSuccess, onError and onCancel.
     */
    private val _qqLogin by lazy {
        get<LoginAPI>()
    }
    private val _report by lazy {
        get<BeaconAPI>()
    }
    /**
     * Resolved eagerly when the activity is constructed, unlike the lazy fields above. It holds
     * the integer choices "envType" and "zenmedor_env".
     */
    private val _storage: StorageAPI = get()

    /**
     * Every string option is stored here by section and key, such as ("game",
     * "enable_multi_channel"). Flags are stored as "1" or "0", and an unset key reads back as an
     * empty string, as the isEmpty check in onSDKAuth relies on.
     */
    private val _settings = StartCGSettings()

    /**
     * Holds the network-optimization dialog while it is open. Null means no dialog is open, and
     * the launch-click command checks this so repeated clicks cannot stack a second dialog.
     */
    private var _dialog: SimpleDialog? = null

    /**
     * Every entry must be granted before the SDK is initialized. checkPermissions stops at the
     * first one missing and then requests the whole list again.
     */
    private val plainPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.INTERNET,
        Manifest.permission.READ_PHONE_STATE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Logs whether the activity is starting fresh or is being recreated from saved state.
        Logger.i("${this::class.java.simpleName} onCreate Bundle null = ${savedInstanceState == null}")
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ActivitySplashBinding>(
            this,
            R.layout.activity_splash
        )
        binding.model = _viewModel
        binding.lifecycleOwner = this
        NotchCompat.fill(this, false, null)
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Without this registration the login flow started by doLogin would have no listener to
        // report back to.
        _qqLogin.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a dialog that is still showing before the reference is dropped, so its window
        // does not outlive the activity.
        _dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            _dialog = null
        }

        // Balances the register call in onCreate, so no further SDK events reach this destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        Logger.i("SplashActivity onDestroy")
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // The commands are set after the binding from onCreate exists. The launch-click command
        // builds the dialog only when none is tracked, and its switch starts on only when the
        // stored extra is exactly "1"; an empty or "0" value shows it off.
        _viewModel.setClickLaunchCommand(DelegateCommand() {
            if (_dialog == null) {
                _dialog = SimpleDialog(this@SplashActivity, R.style.TransparentAlertDialog, R.layout.dialog_network_optimization)
                _dialog?.setCancelable(false)
                val dialogBinding = _dialog?.showDialogNoBlur<DialogNetworkOptimizationBinding>()
                dialogBinding?.viewModel = _viewModel
                val checked = _settings.getExtra("game", "enable_multi_channel") == "1"
                _viewModel.setCheckSwitchOn(checked)
            }
        })

        // Clears _dialog even when the dialog was already dismissed, so the next launch click can
        // build a new one.
        _viewModel.setClickDialogCloseCommand(DelegateCommand() {
            _dialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
            _dialog = null
        })

        // Writes "1" or "0" into the same extra that the launch-click command reads, so the switch
        // keeps its state each time the dialog is opened again.
        _viewModel.setCheckSwitchCommand(DelegateCommandWithParam({ checked: Boolean ->
            _settings.putExtra("game", "enable_multi_channel", if (checked) "1" else "0")
        }))

        // doLogin returns false only when the login client is not installed. In that case nothing
        // else changes and only this toast appears.
        _viewModel.setClickQQLoginCommand(DelegateCommand() {
            if (!doLogin()) {
                CustomToastBuilder(this, R.layout.layout_custom_toast).apply {
                    setMessage(R.string.toast_qq_not_installed)
                }.build().show()
            }
        })

        _viewModel.setClickQQLogoutCommand(DelegateCommand() {
            doLogout()
            CustomToastBuilder(this, R.layout.layout_custom_toast).apply {
                setMessage(R.string.toast_logout)
            }.build().show()
        })

        _viewModel.setLaunchGameCommand(DelegateCommand() {
            doLaunch()
        })

        // When this is false, checkPermissions has already asked for the permissions, and SDK
        // initialization moves to onRequestPermissionsResult. The error handler passed to doAsync
        // logs any throwable from initSdk on the background thread instead of letting it escape.
        val hasPermission = checkPermissions()
        if (hasPermission) {
            doAsync({ throwable: Throwable ->
                Log.e("sdkInit", "Error when sdkInit " + throwable.message, throwable)
            }) {
                _viewModel.initSdk(applicationContext)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeated from onCreate so it is applied again each time the activity returns to the
        // foreground.
        NotchCompat.fill(this, false, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // GAME_REQUEST_CODE is the launch activity returning. Request code 11101 is handed
        // unchanged to the LoginAPI, and any other code only reaches super.
        when (requestCode) {
            GAME_REQUEST_CODE -> {
                Logger.i("!!!!!!!!!! Finish Game !!!!!!!!!!")
                when (resultCode) {
                    // If data or the "aborted" extra is missing, the game counts as not aborted
                    // and the splash closes. Only an explicit aborted=true keeps the splash open.
                    0 -> {
                        val aborted = data?.getBooleanExtra("aborted", false) ?: false
                        if (!aborted) {
                            finish()
                        }
                    }
                    // Results 100 and 101 both clear the stored login and show the login button,
                    // and differ only in the toast. Any other result code leaves the screen as it
                    // was.
                    100 -> {
                        doLogout()
                        CustomToastBuilder(this, R.layout.layout_custom_toast).apply {
                            setMessage(R.string.toast_login_unauthorized)
                        }.build().show()
                    }
                    101 -> {
                        doLogout()
                        CustomToastBuilder(this, R.layout.layout_custom_toast).apply {
                            setMessage(R.string.toast_login_expired)
                        }.build().show()
                    }
                }
            }
            11101 ->
                _qqLogin.onActivityResult(requestCode, resultCode, data)
        }
        // super runs for every request code after the branches above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // SDK initialization starts here only when every requested permission was granted. Any
        // single denial shows a toast and closes the activity, since nothing on this screen works
        // without them.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (allGranted) {
                doAsync({ throwable: Throwable ->
                    Log.e("sdkInit", "Error when sdkInit " + throwable.message, throwable)
                }) {
                    _viewModel.initSdk(applicationContext)
                }
                return
            }
            CustomToastBuilder(this, R.layout.layout_custom_toast).apply {
                setMessage(R.string.permission_not_grand)
            }.build().show()
            finish()
        }
    }

    /**
     * Posted once initSdk finishes. There are three outcomes: an update is needed, so the only
     * button opens the download page and closes the activity; the SDK is ready, so a stored login
     * is tried; or an error alert is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSDKReady(event: EventSDKReady) {
        if (event.success) {
            if (event.needUpdate) {
                CustomAlertBuilder(this, R.layout.layout_custom_alert, R.style.AlertDialog, 255, 156).apply {
                    setMessage(R.string.alert_need_update)
                    setFirst(R.string.go_download)
                    onFirstButton {
                        browse("https://download.example/start_nba_mobile")
                        finish()
                    }
                }.build().show()
            } else {

                // A silent re-authentication needs both a stored login result and a non-empty
                // stored user id. If either is missing, the user has to log in by hand.
                val loginResult = _viewModel.loadLoginResult()
                val userId = _viewModel.loadAuthResult()

                if (loginResult == null || userId.isNullOrEmpty()) {
                    showLoginBtn()
                } else {
                    _viewModel.sdkAuthByToken(loginResult, userId)
                }
            }
        } else {
            Logger.e("sdk init error")
            // The message is looked up first by the exact (errorCode, subCode) pair, then by
            // (errorCode, anyCode), and otherwise falls back by range. For example, errorCode
            // 20001 with no map entry gets error_launch, while 30000 or above gets error_game.
            val errorPair = Pair(event.errorCode, event.subCode)
            val errorMessage = errorCodeMap[errorPair]
                ?: errorCodeMap[Pair(event.errorCode, anyCode)]
                ?: if (event.errorCode < 30000) com.tencent.start.base.R.string.error_launch else com.tencent.start.base.R.string.error_game
            var displayMessage = getString(errorMessage)
            // Only templates that contain "%d-%d-%d" are formatted. For example, module 2,
            // errorCode 30005 and subCode 7 give "2-30005-7", and other messages are shown as
            // written.
            if (displayMessage.contains("%d-%d-%d")) {
                displayMessage = String.format(
                    displayMessage,
                    event.module,
                    event.errorCode,
                    event.subCode
                )
            }
            // The alert has a single button, and that button closes the activity, so an SDK init
            // failure always ends the splash.
            CustomAlertBuilder(this, R.layout.layout_custom_alert, R.style.AlertDialog, 255, 156).apply {
                setMessage(displayMessage)
                setFirst(R.string.quit)
                onFirstButton {
                    finish()
                }
            }.build().show()
        }
    }

    /**
     * Answers both sdkAuth after a fresh login and sdkAuthByToken for a stored one. On success it
     * switches to the launch button and reports "EVENT_LOGIN_OK".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSDKAuth(event: EventSDKAuth) {
        if (event.success) {
            event.user?.let {
                _report.report("EVENT_LOGIN_OK")
                showLaunchBtn()
                // Only users of type 1 get a long-press on launch that opens advanceSettings. For
                // other types no long-click command is set here.
                if (it.type == 1) {
                    _viewModel.setLongClickLaunchCommand(DelegateCommand {
                        advanceSettings()
                    })
                }

                // When the build flag is on and the extra was never set, the feature defaults to
                // on. An existing "0" is left untouched, so a choice the user made earlier is
                // kept.
                if (BuildConfig.ENABLE_MULTI_CHANNEL) {
                    val enableMultiChannel = _settings.getExtra("game", "enable_multi_channel")
                    if (enableMultiChannel.isEmpty()) {
                        _settings.putExtra("game", "enable_multi_channel", "1")
                        Logger.i("Enable multi channel by default cause ENABLE_MULTI_CHANNEL is ${BuildConfig.ENABLE_MULTI_CHANNEL}")
                    }
                }
            }
        } else {
            // Every failure returns to the login button. The first case only shows a toast and
            // keeps the stored login; the second clears it through doLogout; any other failure
            // shows a toast with module, error code and sub code.
            _viewModel.setLoadingStatus(false)
            _viewModel.setLoginBtnVisible(true)
            if (isLoginOtherSide(event.module, event.errorCode, event.subCode)) {
                CustomToastBuilder(this, R.layout.layout_custom_toast).apply {
                    setMessage(R.string.toast_login_unauthorized)
                }.build().show()
            } else if (isLoginUnauthorized(event.module, event.errorCode, event.subCode)) {
                doLogout()
                CustomToastBuilder(this, R.layout.layout_custom_toast).apply {
                    setMessage(R.string.toast_login_expired)
                }.build().show()
            } else {
                val msg = getString(R.string.toast_login_failed, event.module, event.errorCode, event.subCode)
                CustomToastBuilder(this, R.layout.layout_custom_toast).apply {
                    setMessage(msg)
                }.build().show()
            }
            Logger.e("onAuthFailed ${event.module}-${event.errorCode}-${event.subCode}")
        }
    }


    /**
     * Builds a form filled from PrefsStore and StartCGSettings. Nothing is saved until OK is
     * pressed, and Cancel throws every edit away.
     */
    private fun advanceSettings() {
        // dialog with environment settings
        alert {
            customView {
                scrollView {
                    verticalLayout {
                        val envTypeSpinner = spinner {
                            // The selected position is saved as "envType". launchGame treats
                            // position 0 as the test environment and any other position as
                            // production.
                            adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, arrayOf("TEST & PRE", "RELEASE", "SHOW"))
                            setSelection(_storage.getInt("envType", BuildConfig.ENV_TYPE))
                        }
                        val nbaEnvSpinner = spinner {
                            // The selected position is saved as "zenmedor_env" and used as an
                            // index into launchGame's four pairs, which match these four names in
                            // order.
                            adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, arrayOf("DB", "LIVE", "INNER", "TECH"))
                            setSelection(_storage.getInt("zenmedor_env", 0))
                        }
                        val regionText = editText {
                            hint = "Region"
                            setText(_settings.getExtra("setting", "region"))
                        }
                        val tagsText = editText {
                            hint = "Tags"
                            setText(_settings.getExtra("game", "game_tags"))
                        }
                        val cgsText = editText {
                            hint = "CGS"
                            setText(_settings.getExtra("game", "cgs_ip"))
                        }
                        val proxyText = editText {
                            hint = "Proxy"
                            setText(_settings.getExtra("game", "proxy_ip"))
                        }
                        val proxyProtoText = editText {
                            hint = "ProxyProto"
                            setText(_settings.getExtra("game", "proxy_proto"))
                        }
                        val gpuText = editText {
                            hint = "GPU"
                            setText(_settings.getExtra("game", "gpu"))
                        }
                        // TYPE_CLASS_NUMBER only limits the keyboard. The value is still saved as
                        // a string, and an empty field saves an empty string.
                        val maxBitrateText = editText {
                            hint = "Max bitrate(Mb)"
                            inputType = InputType.TYPE_CLASS_NUMBER
                            setText(_settings.getExtra("game", "net_max_bitrate"))
                        }
                        val delayThresholdText = editText {
                            hint = "Latency Threshold(ms)"
                            inputType = InputType.TYPE_CLASS_NUMBER
                            setText(_settings.getExtra("game", "delay_threshold"))
                        }
                        val progressStepText = editText {
                            hint = "Launch Progress Speed(%/s)"
                            inputType = InputType.TYPE_CLASS_NUMBER
                            setText(_settings.getExtra("game", "launch_progress_step"))
                        }
                        val progressStopText = editText {
                            hint = "Launch Progress Stop(%)"
                            inputType = InputType.TYPE_CLASS_NUMBER
                            setText(_settings.getExtra("game", "launch_progress_stop"))
                        }
                        val launchTimeoutText = editText {
                            hint = "Launch Timeout(s)"
                            inputType = InputType.TYPE_CLASS_NUMBER
                            setText(_settings.getExtra("game", "launch_timeout"))
                        }
                        val cmdLineText = editText {
                            hint = "Command Line"
                            setText(_settings.getExtra("game", "cmd_line"))
                        }
                        val ignoreMaintainBox = checkBox {
                            text = "Ignore Maintain"
                            isChecked = _settings.getExtra("game", "ignore_maintain") == "1"
                        }
                        val surfaceViewBox = checkBox {
                            text = "Use SurfaceView"
                            isChecked = _settings.getExtra("game", "use_surface_view") == "1"
                        }
                        val h265Box = checkBox {
                            text = "Use H265 Codec"
                            // Checked stores "2" and unchecked stores "1" in "video_codec", unlike
                            // the other boxes, which use "1" and "0".
                            isChecked = _settings.getExtra("game", "video_codec") == "2"
                        }
                        val multiChannelBox = checkBox {
                            text = "Enable Multi Channel"
                            isChecked = _settings.getExtra("game", "enable_multi_channel") == "1"
                        }
                        val debugDataBox = checkBox {
                            text = "Show Debug Data"
                            isChecked = _settings.getExtra("game", "show_debug_data") == "1"
                        }
                        val debugUriText = editText {
                            hint = "Debug"
                            setText(_settings.getExtra("debug", "uri"))
                        }
                        // Every field is written on OK, including unchanged and empty ones, so
                        // clearing a text box also clears its stored extra.
                        positiveButton(R.string.ok) {
                            val envType = envTypeSpinner.selectedItemPosition
                            val nbaEnv = nbaEnvSpinner.selectedItemPosition
                            val region = regionText.text.toString()
                            val tags = tagsText.text.toString()
                            val cgs = cgsText.text.toString()
                            val proxy = proxyText.text.toString()
                            val proxyProto = proxyProtoText.text.toString()
                            val gpu = gpuText.text.toString()
                            val maxBitrate = maxBitrateText.text.toString()
                            val delayThreshold = delayThresholdText.text.toString()
                            val progressStep = progressStepText.text.toString()
                            val progressStop = progressStopText.text.toString()
                            val launchTimeout = launchTimeoutText.text.toString()
                            val cmdLine = cmdLineText.text.toString()
                            val debugUri = debugUriText.text.toString()
                            _storage.putInt("envType", envType)
                            _storage.putInt("zenmedor_env", nbaEnv)
                            _settings.putExtra("setting", "region", region)
                            _settings.putExtra("game", "game_tags", tags)
                            _settings.putExtra("game", "cgs_ip", cgs)
                            _settings.putExtra("game", "proxy_ip", proxy)
                            _settings.putExtra("game", "proxy_proto", proxyProto)
                            _settings.putExtra("game", "gpu", gpu)
                            // The port is set to the fixed "20006" whenever a proxy address is
                            // entered and is cleared otherwise. The form has no field for editing
                            // it.
                            _settings.putExtra("game", "proxy_port", if (proxy.isNotEmpty()) "20006" else "")
                            _settings.putExtra("game", "net_max_bitrate", maxBitrate)
                            _settings.putExtra("game", "delay_threshold", delayThreshold)
                            _settings.putExtra("game", "launch_progress_step", progressStep)
                            _settings.putExtra("game", "launch_progress_stop", progressStop)
                            _settings.putExtra("game", "launch_timeout", launchTimeout)
                            _settings.putExtra("game", "cmd_line", cmdLine)
                            _settings.putExtra("game", "ignore_maintain", if (ignoreMaintainBox.isChecked) "1" else "0")
                            _settings.putExtra("game", "use_surface_view", if (surfaceViewBox.isChecked) "1" else "0")
                            _settings.putExtra("game", "video_codec", if (h265Box.isChecked) "2" else "1")
                            _settings.putExtra("game", "enable_multi_channel", if (multiChannelBox.isChecked) "1" else "0")
                            _settings.putExtra("game", "show_debug_data", if (debugDataBox.isChecked) "1" else "0")
                            _settings.putExtra("debug", "uri", debugUri)
                        }
                        // Cancel writes nothing back.
                        negativeButton(R.string.cancel) { }
                    }
                }
            }
        }.show()
    }

    /**
     * A reduced dialog that changes only "zenmedor_env" and shows the chosen name in a toast.
     */
    private fun advanceSettingsNBA() {
        alert {
            customView {
                scrollView {
                    verticalLayout {
                        val envNames = arrayOf("DB", "LIVE", "INNER", "TECH")
                        val envSpinner = spinner {
                            adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, envNames)
                            setSelection(_storage.getInt("zenmedor_env", 0))
                        }
                        positiveButton(R.string.ok) {
                            // The same index is saved and used to pick the name shown in the
                            // toast, so the position must stay within envNames.
                            val selected = envSpinner.selectedItemPosition
                            _storage.putInt("zenmedor_env", selected)
                            CustomToastBuilder(this@SplashActivity, R.layout.layout_custom_toast).apply {
                                setMessage(envNames[selected])
                            }.build().show()
                        }
                        negativeButton(R.string.cancel) { }
                    }
                }
            }
        }.show()
    }

    /**
     * Below API 23 permissions are granted at install time, so this returns true. Otherwise it
     * returns true only if every listed permission is granted; if one is missing it requests them
     * all and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private fun checkPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= 23) {
            var hasPermission = true
            val permissions = plainPermissions
            for (i in plainPermissions.indices) {
                val permission = permissions[i]

                if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false
                    break
                }
            }
            if (hasPermission) {
                return true
            } else {
                ActivityCompat.requestPermissions(this, plainPermissions, PERMISSION_REQUEST_CODE)
            }
        } else {
            return true
        }
        return false
    }

    /**
     * Clears the loading state and shows only the launch button. showLoginBtn below is the mirror
     * case, so the two buttons are never both visible through these helpers.
     */
    private fun showLaunchBtn() {
        _viewModel.setLoadingStatus(false)
        _viewModel.setLoginBtnVisible(false)
        _viewModel.setLaunchBtnVisible(true)
    }

    private fun showLoginBtn() {
        _viewModel.setLaunchBtnVisible(false)
        _viewModel.setLoadingStatus(false)
        _viewModel.setLoginBtnVisible(true)
    }

    /**
     * When the client is installed, this shows loading and hides the login button before starting
     * the login. One of onSuccess, onError or onCancel later restores or moves on from that state.
     * When the client is missing it returns false and changes nothing.
     */
    private fun doLogin(): Boolean = when {
        _qqLogin.isQQInstalled(applicationContext) -> {
            _viewModel.setLoadingStatus(true)
            _viewModel.setLoginBtnVisible(false)
            _qqLogin.login(this)
            true
        }
        else -> false
    }

    /**
     * Hides both buttons while the update check runs off the main thread. The launch button comes
     * back on the main thread whatever the outcome, so the user can start again after returning
     * from the game.
     */
    private fun doLaunch() {
        _viewModel.setLoadingStatus(true)
        _viewModel.setLaunchBtnVisible(false)
        _viewModel.setLoginBtnVisible(false)
        // The user id is read on the main thread before doAsync, so the background check works
        // with a captured value.
        val userId = _viewModel.userData.value!!.userId
        doAsync {
            // asks for a required update before the game is launched
            val needUpdate = _viewModel.checkUpgrade(userId)
            uiThread {
                _viewModel.setLoadingStatus(false)
                _viewModel.setLaunchBtnVisible(true)
                _viewModel.setLoginBtnVisible(false)
                if (needUpdate) {
                    CustomAlertBuilder(this@SplashActivity, R.layout.layout_custom_alert, R.style.AlertDialog, 255, 156).apply {
                        setMessage(R.string.alert_need_update)
                        setFirst(R.string.go_download)
                        onFirstButton {
                            browse("https://download.example/start_nba_mobile")
                            finish()
                        }
                    }.build().show()
                } else {
                    launchGame()
                }
            }
        }
    }

    /**
     * The view model clears the login first, then the screen switches to the login button. Both
     * result codes from the game and failed authentication end here.
     */
    private fun doLogout() {
        _viewModel.logout()

        _viewModel.setLaunchBtnVisible(false)
        _viewModel.setLoadingStatus(false)
        _viewModel.setLoginBtnVisible(true)
    }

    /**
     * The LoginAPI is recycled before the result is passed on. The SDK's answer to sdkAuth comes
     * back as the EventSDKAuth handled in onSDKAuth.
     */
    override fun onSuccess(loginResult: LoginResult) {
        Logger.d(loginResult)
        _qqLogin.recycle()
        _viewModel.sdkAuth(loginResult)
    }

    /**
     * Brings back the login button that doLogin hid, and shows an alert with a single
     * acknowledging button.
     */
    override fun onError(e: Exception) {
        _qqLogin.recycle()
        CustomAlertBuilder(this, R.layout.layout_custom_alert, R.style.AlertDialog, 255, 156).apply {
            setMessage(R.string.alert_login_failed)
            setFirst(R.string.ok)
        }.build().show()
        _viewModel.setLoadingStatus(false)
        _viewModel.setLoginBtnVisible(true)
        Logger.e("onLoginFailed: ${e.message}")
    }

    /**
     * Same recovery as onError, but without any message to the user.
     */
    override fun onCancel() {
        _qqLogin.recycle()
        _viewModel.setLoadingStatus(false)
        _viewModel.setLoginBtnVisible(true)
        Logger.i("onLoginCancel")
    }

    /**
     * Builds the game command line and starts the launch activity. For example, envType 0 with
     * zenmedor_env 2 picks the third pair, whose second part becomes -zone_id and whose first part
     * becomes -game_server.
     */
    private fun launchGame() {

        val userId = _viewModel.userData.value!!.userId
        val openId = _viewModel.userData.value!!.token
        val list = arrayOf(
            // Test Env
                Pair("203.0.113.10:10100", "16843018"),
                Pair("203.0.113.10:13100", "33554701"),
                Pair("203.0.113.10:12100", "16777484"),
                Pair("203.0.113.20:15001", "66063")
        )
        val index = _storage.getInt("zenmedor_env", 0)
        // BuildConfig.ENV_TYPE is used only while "envType" has never been saved from the settings
        // dialog.
        val isTestEnv = _storage.getInt("envType", BuildConfig.ENV_TYPE) == 0

        // The per-environment list is used only when "envType" is 0. Any other stored value
        // selects the single production pair, whatever "zenmedor_env" holds.
        val cmdArgs = if (isTestEnv) {
            list[index]
        } else {
            // Prod Env
            Pair("203.0.113.20:30100", "16777502")
        }

        val channelId = cmdArgs.second
        // A custom "cmd_line" replaces the whole default template. Because of the trim, a value of
        // only whitespace counts as empty and the default, filled with user id and token, is used.
        val gameServer = _settings.getExtra("game", "cmd_line").trim().takeIf { it.isNotEmpty() }
            ?: "-src=start -zone_id $channelId -game_server ${cmdArgs.first} -login_type 1 -start_userid $userId -start_session $openId"

        // Written before every launch, so any earlier value of "start_channel" is overwritten.
        _settings.putExtra("game", "start_channel", "213")

        // The "debug" extra is true only in the test environment. The result comes back to
        // onActivityResult under GAME_REQUEST_CODE.
        startActivityForResult<StartZennoRioLaunchActivity>(
            GAME_REQUEST_CODE,
            "gameId" to "200018",
            "cmdLine" to gameServer,
            "debug" to isTestEnv
        )
        Logger.i("!!!!!!!!!! Launching Game !!!!!!!!!!")
    }

    /**
     * These codes must differ from each other and from 11101, because onActivityResult and
     * onRequestPermissionsResult choose their branch by request code.
     */
    companion object {
        const val PERMISSION_REQUEST_CODE = 0x01
        const val GAME_REQUEST_CODE = 0x2537
    }
}
