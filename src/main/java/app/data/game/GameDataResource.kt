package app.data.game

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.cloudconfig.CloudApi as CloudAPI
import app.zennorio.wrapper.ZennoRioWrapper as StartAPI
import app.data.db.migrations.GameInfo
import app.data.db.migrations.GameInfoDao
import app.data.resource.CacheableDataResource
import app.data.resource.DataResource
import app.data.resource.Status
import app.log.LogHelper
import app.util.setValueAuto as updateValue
import com.tencent.start.sdk.CGGameListResultListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * Loads the game list as a cacheable resource: raw JSON comes from the SDK, is parsed into
 * GameInfo rows, and rows are read from and written to gameInfoDao.
 */
class GameDataResource(
  val api: StartAPI,
  val cloud: CloudAPI,
  val gameInfoDao: GameInfoDao
) : CacheableDataResource<String, List<GameInfo>>() {

  /**
   * These four request parameters are lateinit, so all four setters must be called before
   * loadFromRemote runs, or reading an unset one throws UninitializedPropertyAccessException.
   */
  private lateinit var _token: String
  private lateinit var _resVersion: String
  private lateinit var _partner: String
  private lateinit var _appVersion: String

  /**
   * A null or empty cached list both count as missing, so a successful response with an empty
   * game_infos array still leads to a fetch the next time.
   */
  override fun shouldFetch(data: List<GameInfo>?): Boolean {
    return data == null || data.isEmpty()
  }

  /**
   * Each setter returns this so the four calls can be chained before loading.
   */
  fun setResVersion(resVersion: String): GameDataResource {
    this._resVersion = resVersion
    return this
  }

  fun setToken(token: String): GameDataResource {
    this._token = token
    return this
  }

  fun setAppVersion(appVersion: String): GameDataResource {
    this._appVersion = appVersion
    return this
  }

  fun setPartner(partner: String): GameDataResource {
    this._partner = partner
    return this
  }

  /**
   * Returns the LiveData at once, with no value yet; a value arrives later from the listener after
   * the request is started on an IO coroutine.
   */
  override fun loadFromRemote(): LiveData<DataResource<String>> {
    val data = MutableLiveData<DataResource<String>>()
    GlobalScope.launch(Dispatchers.IO) {
      // The SDK reports the raw game list JSON through the listener
      api.requestGameList(_token, _appVersion, _partner, _resVersion, object : CGGameListResultListener {
        override fun onSuccess(gameList: String) {
          LogHelper.d(gameList)
          data.updateValue(DataResource.success(gameList))
        }

        // The three codes are joined into the error message, so errorType 1, errorCode 2, subCode
        // 3 gives "1 - 2 - 3" with no data.
        override fun onError(errorType: Int, errorCode: Int, subCode: Int) {
          LogHelper.e("load from api onError: $errorType - $errorCode - $subCode")
          data.updateValue(DataResource.error("$errorType - $errorCode - $subCode", null))
        }
      })
    }
    return data
  }

  override fun loadFromCache(): List<GameInfo> {
    return gameInfoDao.getAll()
  }

  /**
   * Only a successful response with non-null data is parsed; any other response becomes an error
   * carrying the response message.
   */
  override fun processResponse(response: DataResource<String>): DataResource<List<GameInfo>> {

    var data: List<GameInfo>? = null

    if (response.status == Status.SUCCESS && response.data != null) {
      // Every listed key is required: a missing key fails on !!, and a non-numeric value read with
      // int or long throws while parsing.
      data = (Json.parseToJsonElement(response.data!!).jsonObject["game_infos"]!!.jsonArray).map {
        // game_id is read as a number and stored as its decimal string, so 42 becomes "42".
        val id = it.jsonObject["game_id"]!!.jsonPrimitive.int.toString()
        val type = it.jsonObject["type"]!!.jsonPrimitive.int
        val loginType = it.jsonObject["login_type"]!!.jsonPrimitive.int
        val serviceId = it.jsonObject["service_id"]!!.jsonPrimitive.content
        val gameVersion = it.jsonObject["game_version"]!!.jsonPrimitive.content
        val name = it.jsonObject["name"]!!.jsonPrimitive.content
        val image = it.jsonObject["image"]!!.jsonPrimitive.content
        val iconImage = it.jsonObject["icon_image"]!!.jsonPrimitive.content
        val timestamp = it.jsonObject["timestamp"]!!.jsonPrimitive.long

        val imagePortrait = it.jsonObject["image_portrait"]!!.jsonPrimitive.content
        val imageLandscape = it.jsonObject["image_landscape"]!!.jsonPrimitive.content
        val imageHome = it.jsonObject["image_home"]!!.jsonPrimitive.content
        val imageBanner = it.jsonObject["image_banner"]!!.jsonPrimitive.content
        val imageLaunch = it.jsonObject["image_launch"]!!.jsonPrimitive.content

        val publishTime = it.jsonObject["publish_time"]!!.jsonPrimitive.long
        val developCompany = it.jsonObject["develop_company"]!!.jsonPrimitive.content
        val operatorCompany = it.jsonObject["operator_company"]!!.jsonPrimitive.content
        val category = it.jsonObject["category"]!!.jsonPrimitive.content
        val description = it.jsonObject["description"]!!.jsonPrimitive.content
        val maxControllerCount = it.jsonObject["max_controller_count"]!!.jsonPrimitive.int
        val extensionType = it.jsonObject["extension_type"]!!.jsonPrimitive.content
        val userLoginType = it.jsonObject["user_login_type"]!!.jsonPrimitive.int

        GameInfo(
          id,
          type,
          loginType,
          serviceId,
          gameVersion,
          name,
          image,
          iconImage,
          timestamp,
          imagePortrait,
          imageLandscape,
          imageHome,
          imageBanner,
          imageLaunch,
          publishTime,
          developCompany,
          operatorCompany,
          category,
          description,
          maxControllerCount,
          extensionType,
          userLoginType
        )
      }.sortedBy {
        // Rows are ordered ascending by sortKey before being returned and saved.
        it.sortKey
      }

      return DataResource.success(data)

    }

    return DataResource.error(response.message!!, null)
  }

  /**
   * Rows are inserted one at a time, and only for a successful result with data, so an error
   * result leaves the cache unchanged.
   */
  override fun saveResult(result: DataResource<List<GameInfo>>) {
    if (result.status == Status.SUCCESS && result.data != null) {
      result.data!!.forEach {
        gameInfoDao.insert(it)
      }
    }
  }

}
