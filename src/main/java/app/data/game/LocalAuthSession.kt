/*
 * Keeps the auth token in PrefsStore under one fixed key. The logged-in user lives only in an
 * in-memory LiveData, and nothing here writes it to storage. Storage errors are logged with a
 * fallback message when they carry none.
 */
package app.data.game

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.log.LogHelper
import app.prefs.PrefsStore
import app.ui.helpers.captureError
import app.util.setValueAuto as setLiveValue

class LocalAuthSession(val localStorage: PrefsStore) : AuthSession {

    private val liveUser = MutableLiveData<LoginUser>()

    /**
     * Returns null both when no token is stored and when reading throws, so callers cannot tell
     * the two cases apart.
     */
    override fun getAuthResult(): String? {
        return try {
            localStorage.getString(KEY_AUTH_RESULT, null)
        } catch (e: Throwable) {
            LogHelper.logError(e.message ?: "Error when loadAuthResult")
            null
        }
    }

    override fun saveAuthResult(token: String) {
        captureError {
            localStorage.putString(KEY_AUTH_RESULT, token)
        }?.let { LogHelper.logError(it.message ?: "Error when saveAuthResult") }
    }

    override fun clearAuthResult() {
        captureError {
            localStorage.remove(KEY_AUTH_RESULT)
        }?.let { LogHelper.logError(it.message ?: "Error when clearAuthResult") }
    }

    override val userLiveData: LiveData<LoginUser>
        get() = liveUser

    /**
     * Only updates the LiveData; the user is never written to PrefsStore.
     */
    override fun saveUser(user: LoginUser) {
        liveUser.setLiveValue(user)
    }

    companion object {
        private const val KEY_AUTH_RESULT = "authResult"
    }
}
