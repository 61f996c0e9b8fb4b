/*
 * Defines Room migrations that move the game_info table from schema version 1 to version 8, one
 * object for each single version step. Every migration follows the same sequence: it builds
 * game_info_new with the target columns, drops game_info, and then renames the new table into its
 * place. Room selects each object by its start and end versions. Going from 1 to 8 therefore runs
 * all seven in order, and each step relies on the table the previous step left behind.
 */
package app.data.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Declares game_id as the primary key of the rebuilt table, while the listed columns keep
        // their names and types.
        database.execSQL("CREATE TABLE game_info_new (game_id TEXT NOT NULL,type INTEGER NOT NULL,name TEXT NOT NULL,image TEXT NOT NULL,icon TEXT NOT NULL,timestamp INTEGER NOT NULL,PRIMARY KEY(game_id))")
        // Copies by explicit column names, so any other column in the old table is discarded. If
        // two old rows share a game_id, the primary key makes this insert throw a constraint error
        // and the migration fails.
        database.execSQL("INSERT INTO game_info_new(game_id,type,name,image,icon,timestamp) SELECT game_id,type,name,image,icon,timestamp FROM game_info")
        // The drop must come before the rename, because game_info_new cannot take the name
        // game_info while the old table still holds it.
        database.execSQL("DROP TABLE game_info")
        database.execSQL("ALTER TABLE game_info_new RENAME TO game_info")
    }
}
// From here on each migration recreates game_info with the new schema; existing rows are not copied over.
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The table is rebuilt empty, so the new NOT NULL columns need no default values. Adding
        // such columns to a filled table with ALTER TABLE ADD COLUMN would require a default.
        database.execSQL("CREATE TABLE game_info_new (game_id TEXT NOT NULL,type INTEGER NOT NULL,service_id TEXT NOT NULL,game_version TEXT NOT NULL,name TEXT NOT NULL,image TEXT NOT NULL,icon TEXT NOT NULL,timestamp INTEGER NOT NULL,image_portrait TEXT NOT NULL,image_landscape TEXT NOT NULL,image_banner TEXT NOT NULL,image_launch TEXT NOT NULL,publish_time INTEGER NOT NULL,develop_company TEXT NOT NULL,operator_company TEXT NOT NULL,category TEXT NOT NULL,description TEXT NOT NULL,PRIMARY KEY(game_id))")
        database.execSQL("DROP TABLE game_info")
        database.execSQL("ALTER TABLE game_info_new RENAME TO game_info")
    }
}
val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Matches the version 3 table with one more column, image_home, placed between
        // image_landscape and image_banner.
        database.execSQL("CREATE TABLE game_info_new (game_id TEXT NOT NULL,type INTEGER NOT NULL,service_id TEXT NOT NULL,game_version TEXT NOT NULL,name TEXT NOT NULL,image TEXT NOT NULL,icon TEXT NOT NULL,timestamp INTEGER NOT NULL,image_portrait TEXT NOT NULL,image_landscape TEXT NOT NULL,image_home TEXT NOT NULL,image_banner TEXT NOT NULL,image_launch TEXT NOT NULL,publish_time INTEGER NOT NULL,develop_company TEXT NOT NULL,operator_company TEXT NOT NULL,category TEXT NOT NULL,description TEXT NOT NULL,PRIMARY KEY(game_id))")
        database.execSQL("DROP TABLE game_info")
        database.execSQL("ALTER TABLE game_info_new RENAME TO game_info")
    }
}
val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Adds login_type right after type; the other columns are the same as in version 4.
        database.execSQL("CREATE TABLE game_info_new (game_id TEXT NOT NULL,type INTEGER NOT NULL,login_type INTEGER NOT NULL,service_id TEXT NOT NULL,game_version TEXT NOT NULL,name TEXT NOT NULL,image TEXT NOT NULL,icon TEXT NOT NULL,timestamp INTEGER NOT NULL,image_portrait TEXT NOT NULL,image_landscape TEXT NOT NULL,image_home TEXT NOT NULL,image_banner TEXT NOT NULL,image_launch TEXT NOT NULL,publish_time INTEGER NOT NULL,develop_company TEXT NOT NULL,operator_company TEXT NOT NULL,category TEXT NOT NULL,description TEXT NOT NULL,PRIMARY KEY(game_id))")
        database.execSQL("DROP TABLE game_info")
        database.execSQL("ALTER TABLE game_info_new RENAME TO game_info")
    }
}
val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Adds extension_type as the last column before the primary key.
        database.execSQL("CREATE TABLE game_info_new (game_id TEXT NOT NULL,type INTEGER NOT NULL,login_type INTEGER NOT NULL,service_id TEXT NOT NULL,game_version TEXT NOT NULL,name TEXT NOT NULL,image TEXT NOT NULL,icon TEXT NOT NULL,timestamp INTEGER NOT NULL,image_portrait TEXT NOT NULL,image_landscape TEXT NOT NULL,image_home TEXT NOT NULL,image_banner TEXT NOT NULL,image_launch TEXT NOT NULL,publish_time INTEGER NOT NULL,develop_company TEXT NOT NULL,operator_company TEXT NOT NULL,category TEXT NOT NULL,description TEXT NOT NULL,extension_type TEXT NOT NULL,PRIMARY KEY(game_id))")
        database.execSQL("DROP TABLE game_info")
        database.execSQL("ALTER TABLE game_info_new RENAME TO game_info")
    }
}
val MIGRATION_6_7 = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Adds max_controller_count, placed before extension_type rather than at the end.
        database.execSQL("CREATE TABLE game_info_new (game_id TEXT NOT NULL,type INTEGER NOT NULL,login_type INTEGER NOT NULL,service_id TEXT NOT NULL,game_version TEXT NOT NULL,name TEXT NOT NULL,image TEXT NOT NULL,icon TEXT NOT NULL,timestamp INTEGER NOT NULL,image_portrait TEXT NOT NULL,image_landscape TEXT NOT NULL,image_home TEXT NOT NULL,image_banner TEXT NOT NULL,image_launch TEXT NOT NULL,publish_time INTEGER NOT NULL,develop_company TEXT NOT NULL,operator_company TEXT NOT NULL,category TEXT NOT NULL,description TEXT NOT NULL,max_controller_count INTEGER NOT NULL,extension_type TEXT NOT NULL,PRIMARY KEY(game_id))")
        database.execSQL("DROP TABLE game_info")
        database.execSQL("ALTER TABLE game_info_new RENAME TO game_info")
    }
}
val MIGRATION_7_8 = object : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Adds user_login_type. After this step Room compares the table with its expected version
        // 8 schema. Any difference in columns, types, nullability or primary key makes opening the
        // database fail.
        database.execSQL("CREATE TABLE game_info_new (game_id TEXT NOT NULL,type INTEGER NOT NULL,login_type INTEGER NOT NULL,service_id TEXT NOT NULL,game_version TEXT NOT NULL,name TEXT NOT NULL,image TEXT NOT NULL,icon TEXT NOT NULL,timestamp INTEGER NOT NULL,image_portrait TEXT NOT NULL,image_landscape TEXT NOT NULL,image_home TEXT NOT NULL,image_banner TEXT NOT NULL,image_launch TEXT NOT NULL,publish_time INTEGER NOT NULL,develop_company TEXT NOT NULL,operator_company TEXT NOT NULL,category TEXT NOT NULL,description TEXT NOT NULL,max_controller_count INTEGER NOT NULL,extension_type TEXT NOT NULL,user_login_type INTEGER NOT NULL,PRIMARY KEY(game_id))")
        database.execSQL("DROP TABLE game_info")
        database.execSQL("ALTER TABLE game_info_new RENAME TO game_info")
    }
}
