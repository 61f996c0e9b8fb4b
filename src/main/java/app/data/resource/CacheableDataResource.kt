/*
 * Serves data from a cache or a remote load through one observable result. loadData emits loading,
 * reads the cache, then either emits the cached value as success or subscribes to the remote
 * source, whose response is converted, emitted and saved.
 */
package app.data.resource

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import app.util.setValueAuto as postResult

import app.log.LogHelper

abstract class CacheableDataResource<RequestType, ResultType> {

    private val _result = MediatorLiveData<DataResource<ResultType>>()

    abstract fun loadFromRemote(): LiveData<DataResource<RequestType>>
    abstract fun loadFromCache(): ResultType?
    abstract fun processResponse(response: DataResource<RequestType>): DataResource<ResultType>
    abstract fun saveResult(result: DataResource<ResultType>)
    abstract fun shouldFetch(data: ResultType?): Boolean

    private fun fetchFromRemote() {
        val source = loadFromRemote()
        this._result.addSource(source) { response ->
            this._result.removeSource(source)
            val newValue = processResponse(response)
            _result.postResult(newValue)
            saveResult(newValue)
            LogHelper.d("CacheableDataResource Result saved")
        }
    }

    fun loadData(forceFetch: Boolean) {

        LogHelper.d("CacheableDataResource<${this}> loadData forceFetch=$forceFetch")

        _result.postResult(DataResource.loading(null))

        val data = loadFromCache()
        // forceFetch skips the shouldFetch check; otherwise the cached value, possibly null, is
        // passed as-is to success.
        if (forceFetch || shouldFetch(data)) {
            LogHelper.d("CacheableDataResource start fetchFromRemote")
            fetchFromRemote()
        } else {
            LogHelper.d("CacheableDataResource postValue from cache")
            _result.postResult(DataResource.success(data))
        }
    }

    fun asLiveData(): LiveData<DataResource<ResultType>> = _result
}
