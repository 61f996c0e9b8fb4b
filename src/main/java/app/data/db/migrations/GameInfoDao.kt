/*
 * Declares the game_info calls: a batch insert that overwrites rows by game_id, and a read of
 * every row.
 */
package app.data.db.migrations

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Access to game_info; GameInfoDao_Impl implements it.
 */
@Dao
interface GameInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg gameInfos: GameInfo)

    @Query("SELECT * FROM game_info")
    fun getAll(): List<GameInfo>
}
