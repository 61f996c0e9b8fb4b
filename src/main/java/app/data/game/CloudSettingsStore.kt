/*
 * Connects the SDK settings object to a LiveData of zone, resolution and fps. load copies the
 * SDK's current values into the LiveData, and setSettings changes only the LiveData. clear pushes
 * the LiveData value back into the SDK, so edits reach the SDK only when clear runs.
 */
package app.data.game

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.log.LogHelper
import app.ui.helpers.captureError
import com.tencent.start.data.Settings
import com.tencent.start.sdk.IStartCGSettings
import com.tencent.start.sdk.StartCGSettings

class CloudSettingsStore : SettingsDataSource {

    private val settingsLiveData = MutableLiveData<Settings>()
    private val cgSettings: IStartCGSettings = StartCGSettings()

    /**
     * If reading any SDK value fails, the error is logged and the LiveData keeps its previous
     * value, because the assignment is the last step.
     */
    override fun load() {
        captureError {
            val settings = Settings(
                zone = cgSettings.zone,
                resolution = cgSettings.resolution,
                fps = cgSettings.fps
            )
            settingsLiveData.value = settings
        }?.let { LogHelper.logError(it.message ?: "Error when loadSettings") }
    }

    override fun getSettings(): LiveData<Settings> {
        return settingsLiveData
    }

    // Writes the current settings back to the SDK
    override fun clear() {
        // Nothing is written when load and setSettings have never put a value in the LiveData.
        settingsLiveData.value?.let { settings ->
            captureError {
                cgSettings.zone = settings.zone
                cgSettings.resolution = settings.resolution
                cgSettings.fps = settings.fps
            }?.let { LogHelper.logError(it.message ?: "Error when saveSettings") }
        }
    }

    override fun setSettings(settings: Settings) {
        settingsLiveData.value = settings
    }
}
