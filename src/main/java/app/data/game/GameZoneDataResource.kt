/*
 * Fetches the zone list for one service id through the API's listener callback, wraps the outcome
 * in a DataResource, and logs the id and any error codes.
 */
package app.data.game

import app.zennorio.wrapper.ZennoRioWrapper as StartAPI
import app.data.resource.DataResource
import app.log.LogHelper
import com.tencent.start.sdk.CGZoneListResultListener

class GameZoneDataResource(val api: StartAPI) {

    fun loadData(serviceId: String): DataResource<String> {
        LogHelper.info("loadData serviceId $serviceId")
        // If neither callback has run yet, this loading value with an empty string is returned.
        var result: DataResource<String> = DataResource.loading("")
        // Returns whatever the listener has set by the time the request call returns
        api.requestZoneList(serviceId, object : CGZoneListResultListener {
            override fun onSuccess(zoneList: String) {
                result = DataResource.success(zoneList)
            }

            override fun onError(errorType: Int, errorCode: Int, errorSubCode: Int) {
                LogHelper.error("Error when requestGameZoneList $errorType $errorCode $errorSubCode")
                // Data is null on error, and the three codes go into the message.
                result = DataResource.error("Error when requestGameZoneList $errorType $errorCode $errorSubCode", null)
            }
        })
        return result
    }
}
