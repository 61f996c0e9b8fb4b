/*
 * Serves game data by wrapping three sources: the game list and main-page list are held as shared
 * LiveData, while zone lists are fetched per request on an IO coroutine. getGameInfo and
 * getGameZone both search the cached game list, so they find nothing until refresh has loaded it.
 */
package app.data.game

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.db.migrations.GameInfo
import app.data.resource.DataResource
import app.util.setValueAuto as setLiveDataValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GameRepositoryImpl(
    private val gameDataResource: GameDataResource,
    private val gameZoneDataResource: GameZoneDataResource,
    private val mainPageGames: MainpageGamesDatasource
) : GameRepository {

    /**
     * Obtained once at construction, so every getAllGames caller observes this same instance.
     */
    private val _gameList: LiveData<DataResource<List<GameInfo>>> = gameDataResource.asLiveData()
    private val _mainPageGames: LiveData<DataResource<String>> = mainPageGames.asLiveData()

    override fun getAllGames(): LiveData<DataResource<List<GameInfo>>> {
        return _gameList
    }

    override fun getGameInfo(gameId: String): GameInfo? {
        return _gameList.value?.data?.find { it.gameId == gameId }
    }

    override fun getGameZone(gameId: String): LiveData<DataResource<String>> {
        val result = MutableLiveData<DataResource<String>>()
        // If the list is not loaded yet or has no matching gameId, the returned LiveData never
        // receives a value.
        GlobalScope.launch(Dispatchers.IO) {
            val gameInfo = _gameList.value?.data?.find { it.gameId == gameId }
            gameInfo?.let {
                result.setLiveDataValue(gameZoneDataResource.loadData(it.serviceId))
            }
        }
        return result
    }

    override fun getMainPageGames(userId: String): LiveData<DataResource<String>> {
        return _mainPageGames
    }

    override fun refreshMainPageGames(userId: String) {
        mainPageGames.refreshRemoteData(userId)
    }

    override fun refresh(token: String, appVersion: String, partner: String, resVersion: String, forceFetch: Boolean) {
        gameDataResource.setToken(token).setAppVersion(appVersion).setPartner(partner).setResVersion(resVersion).loadData(forceFetch)
    }
}
