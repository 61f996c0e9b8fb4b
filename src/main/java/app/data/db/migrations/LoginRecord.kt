package app.data.db.migrations

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored sign-in: a row of login_record.
 */
@Entity(tableName = "login_record")
data class LoginRecord(
    @PrimaryKey @ColumnInfo(name = "id") val recordId: String,
    @ColumnInfo(name = "platform") val platform: String?,
    @ColumnInfo(name = "nick") val nickname: String?,
    @ColumnInfo(name = "avatar") val avatar: String?,
    @ColumnInfo(name = "openid") val openId: String?,
    @ColumnInfo(name = "token") val accessToken: String?
)
