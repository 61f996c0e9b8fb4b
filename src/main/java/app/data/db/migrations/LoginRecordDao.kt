/*
 * Declares one batch insert into login_record that overwrites an existing row with the same id.
 */
package app.data.db.migrations

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy

/**
 * Access to login_record; LoginRecordDao_Impl implements it.
 */
@Dao
interface LoginRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg loginRecords: LoginRecord)
}
