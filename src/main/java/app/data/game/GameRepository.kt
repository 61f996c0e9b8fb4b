/*
 * Every query except getGameInfo returns LiveData of a DataResource, so callers watch it move
 * through loading to success or error. getGameInfo returns a GameInfo directly, or null.
 */
package app.data.game

import androidx.lifecycle.LiveData
import app.data.db.migrations.GameInfo
import app.data.resource.DataResource

/**
 * Games, their zone lists and the main-page game list.
 */
interface GameRepository {
    fun getAllGames(): LiveData<DataResource<List<GameInfo>>>

    fun getGameInfo(gameId: String): GameInfo?

    fun getGameZone(gameId: String): LiveData<DataResource<String>>

    fun getMainPageGames(userId: String): LiveData<DataResource<String>>

    fun refreshMainPageGames(userId: String)

    fun refresh(token: String, appVersion: String, partner: String, resVersion: String, forceFetch: Boolean)
}
