package app.data.db.migrations

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One game of the game list, a row of game_info with the columns that MIGRATION_7_8 creates.
 */
@Entity(tableName = "game_info")
data class GameInfo(
    @PrimaryKey @ColumnInfo(name = "game_id") val gameId: String,
    @ColumnInfo(name = "type") val type: Int,
    @ColumnInfo(name = "login_type") val loginType: Int,
    @ColumnInfo(name = "service_id") val serviceId: String,
    @ColumnInfo(name = "game_version") val gameVersion: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "image") val image: String,
    @ColumnInfo(name = "icon") val icon: String,
    @ColumnInfo(name = "timestamp") val timestamp: Long,
    @ColumnInfo(name = "image_portrait") val imagePortrait: String,
    @ColumnInfo(name = "image_landscape") val imageLandscape: String,
    @ColumnInfo(name = "image_home") val imageHome: String,
    @ColumnInfo(name = "image_banner") val imageBanner: String,
    @ColumnInfo(name = "image_launch") val imageLaunch: String,
    @ColumnInfo(name = "publish_time") val publishTime: Long,
    @ColumnInfo(name = "develop_company") val developCompany: String,
    @ColumnInfo(name = "operator_company") val operatorCompany: String,
    @ColumnInfo(name = "category") val category: String,
    @ColumnInfo(name = "description") val description: String,
    @ColumnInfo(name = "max_controller_count") val maxControllerCount: Int,
    @ColumnInfo(name = "extension_type") val extensionType: String,
    @ColumnInfo(name = "user_login_type") val userLoginType: Int
) {
    /** Games are listed in the order they were published. Not a column. */
    val sortKey: Long
        get() = publishTime
}
