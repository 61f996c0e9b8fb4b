/*
 * Creates a database file by hand at schema version 1 with only the old game_info table, then
 * opens it through GameDatabase.open, which must upgrade it to version 8. Inserting and reading
 * back a GameInfo that sets every constructor argument shows the upgraded table matches the
 * current entity.
 */
package app.data.db.migrations

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameDatabaseTest {
    @Test
    fun versionOneFileIsMigratedToVersionEight() {
        val context = RuntimeEnvironment.getApplication()
        // A fresh app may have no databases folder yet, and openOrCreateDatabase does not create
        // parent folders.
        val file = context.getDatabasePath("old_games").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE game_info (game_id TEXT NOT NULL,type INTEGER NOT NULL,name TEXT NOT NULL,image TEXT NOT NULL,icon TEXT NOT NULL,timestamp INTEGER NOT NULL,PRIMARY KEY(game_id))")
            // Stored as the file's user_version, which the open helper compares with its own
            // version when deciding what to upgrade.
            it.version = 1
        }
        val db = GameDatabase.open(context, "old_games")
        val game = GameInfo("1024", 1, 1, "s1", "1.0", "Game", "", "", 5, "", "", "", "", "", 6, "", "", "", "", 4, "", 1)
        db.gameInfoDao().insert(game)
        assertEquals(listOf(game), db.gameInfoDao().getAll())
        assertEquals(8, db.openHelper.readableDatabase.version)
    }
}
