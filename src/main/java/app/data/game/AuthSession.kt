/*
 * Contract for holding the signed-in user and storing a single auth token string.
 */
package app.data.game

import androidx.lifecycle.LiveData

interface AuthSession {

    val userLiveData: LiveData<LoginUser>

    fun saveUser(user: LoginUser)

    fun saveAuthResult(token: String)

    fun getAuthResult(): String?

    fun clearAuthResult()
}
