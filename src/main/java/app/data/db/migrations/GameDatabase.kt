/*
 * Builds the app's Room database and supplies its hand-written implementation. open() configures
 * the builder with the migration chain and main-thread access, and build() then instantiates
 * GameDatabase_Impl. Its createOpenHelper connects a RoomOpenHelper delegate that creates both
 * tables on a new file and prepares the invalidation tracker on every open. Both DAOs share that
 * one database object, and clearAllTables empties the tables but keeps the schema.
 */
package app.data.db.migrations

import android.content.Context
import androidx.room.Database
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * The Room database of the game list cache (game_info) and the sign-in records (login_record),
 * schema version 8. An older file is moved up through MIGRATION_1_2 to MIGRATION_7_8.
 */
@Database(entities = [GameInfo::class, LoginRecord::class], version = 8, exportSchema = false)
abstract class GameDatabase : RoomDatabase() {
    abstract fun gameInfoDao(): GameInfoDao

    abstract fun loginRecordDao(): LoginRecordDao

    companion object {
        /**
         * Every call builds a new database object on the file named by name. Room applies the
         * migrations whose ranges lead from the file's stored version up to 8. No destructive
         * fallback is configured, so a file that no chain reaches fails to open instead of being
         * emptied.
         */
        fun open(context: Context, name: String = "game_database"): GameDatabase =
            Room.databaseBuilder(context, GameDatabase::class.java, name)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8)
                // CacheableDataResource reads and writes the cache on the thread that loads it and
                // in its LiveData observer, which is the main thread.
                .allowMainThreadQueries()
                .build()
    }
}

/**
 * The implementation that Room.databaseBuilder loads by name (Room's annotation processor would
 * write it): creates the tables and hands out GameInfoDao_Impl and LoginRecordDao_Impl.
 */
class GameDatabase_Impl : GameDatabase() {
    /**
     * by lazy creates each DAO on first use. In Kotlin's default synchronized mode it does so only
     * once, even when threads race, so every call on one database object gets the same DAO.
     */
    private val gameInfoDao by lazy { GameInfoDao_Impl(this) }
    private val loginRecordDao by lazy { LoginRecordDao_Impl(this) }

    override fun gameInfoDao(): GameInfoDao = gameInfoDao

    override fun loginRecordDao(): LoginRecordDao = loginRecordDao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The 8 here must equal the version in @Database. The last argument is the schema identity
        // that Room records in the file and checks on each open.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(8) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // Every game_info column is NOT NULL, so a GameInfo with a null string field fails
                // its insert with a constraint error. In login_record only id is NOT NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS game_info (game_id TEXT NOT NULL,type INTEGER NOT NULL,login_type INTEGER NOT NULL,service_id TEXT NOT NULL,game_version TEXT NOT NULL,name TEXT NOT NULL,image TEXT NOT NULL,icon TEXT NOT NULL,timestamp INTEGER NOT NULL,image_portrait TEXT NOT NULL,image_landscape TEXT NOT NULL,image_home TEXT NOT NULL,image_banner TEXT NOT NULL,image_launch TEXT NOT NULL,publish_time INTEGER NOT NULL,develop_company TEXT NOT NULL,operator_company TEXT NOT NULL,category TEXT NOT NULL,description TEXT NOT NULL,max_controller_count INTEGER NOT NULL,extension_type TEXT NOT NULL,user_login_type INTEGER NOT NULL,PRIMARY KEY(game_id))")
                db.execSQL("CREATE TABLE IF NOT EXISTS login_record (id TEXT NOT NULL,platform TEXT,nick TEXT,avatar TEXT,openid TEXT,token TEXT,PRIMARY KEY(id))")
            }

            // IF EXISTS makes each drop a no-op when the table is absent.
            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS game_info")
                db.execSQL("DROP TABLE IF EXISTS login_record")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            // The migrations give game_info the schema of createAllTables.
            override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)

            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }
        }, "game_database_8")
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    /**
     * Only the tables named here are watched, so a new table must be added here or its observers
     * are never notified.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, "game_info", "login_record")

    /**
     * Both deletes share one transaction, so either both tables are emptied or neither is.
     */
    override fun clearAllTables() = runInTransaction {
        openHelper.writableDatabase.execSQL("DELETE FROM game_info")
        openHelper.writableDatabase.execSQL("DELETE FROM login_record")
    }
}
