/*
 * Reads the main-page game list from cloud config under a fixed key and publishes it through one
 * MediatorLiveData. refreshRemoteData marks that stream as loading, runs getRemoteGames on an IO
 * coroutine, and forwards the single result into the stream.
 */
package app.data.game

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.cloudconfig.CloudApi as CloudAPI
import app.data.resource.DataResource
import app.util.setValueAuto as setLiveDataValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainpageGamesDatasource(val cloud: CloudAPI) {

    private val _result = MediatorLiveData<DataResource<String>>()

    fun asLiveData(): LiveData<DataResource<String>> {
        return _result
    }

    fun refreshRemoteData(userId: String) {
        _result.setLiveDataValue(DataResource.loading(null))
        val source = getRemoteGames(userId)
        // The source is removed on its first value, so each refresh forwards one result and leaves
        // no observer attached.
        _result.addSource(source) { value ->
            _result.removeSource(source)
            _result.setLiveDataValue(value)
        }

    }

    fun loadData(userId: String): DataResource<String> {
        val result = cloud.getCfgString("android-tv-main-game-list", userId, defaultValue = null)
        // A null or empty config value counts as failure.
        return if (result.isNullOrEmpty()) {
            DataResource.error("Error when MainpageGamesDatasource loadData", null)
        } else {
            DataResource.success(result)
        }
    }

    fun getRemoteGames(userId: String): LiveData<DataResource<String>> {
        val result = MutableLiveData<DataResource<String>>()
        GlobalScope.launch(Dispatchers.IO) {
            val loaded = loadData(userId)
            // loadData gives non-null data only on success, so this rebuilds the same success or
            // error.
            if (loaded.data != null) {
                result.setLiveDataValue(DataResource.success(loaded.data!!))
            } else {
                result.setLiveDataValue(DataResource.error("Error when MainpageGamesDatasource loadData", null))
            }
        }
        return result
    }
}
