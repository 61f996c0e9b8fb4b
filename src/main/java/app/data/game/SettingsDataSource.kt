/*
 * Declares how Settings are loaded, replaced, observed as LiveData, and cleared.
 */
package app.data.game

import androidx.lifecycle.LiveData
import com.tencent.start.data.Settings

interface SettingsDataSource {
    fun load()
    fun setSettings(settings: Settings)
    fun getSettings(): LiveData<Settings>
    fun clear()
}
