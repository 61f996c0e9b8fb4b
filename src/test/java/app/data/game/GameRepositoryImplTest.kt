/*
 * Builds GameRepositoryImpl from its three data sources over a real GameDatabase. The first test
 * checks that the game list is fetched, stored in the database and served from it by a later
 * repository. The second checks that zone data and main-page games load after "cloudApiHost" has
 * been pointed at a local CloudConfigServer holding a main-page list. LiveData results are awaited
 * by observing them and running the main looper until they leave LOADING.
 */
package app.data.game

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import app.cloudconfig.CloudApi
import app.data.db.migrations.GameDatabase
import app.data.resource.DataResource
import app.data.resource.Status
import app.prefs.PrefsStore
import app.zennorio.wrapper.ZennoRioWrapper
import cloudconfig.CloudConfigServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameRepositoryImplTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Uses the same prefs file that the second test writes the server URL into.
     */
    private val cloud = CloudApi(PrefsStore(context, "com.tencent.start.zenmedor"))

    /**
     * Each call makes new sources and a new repository over the given database, so nothing stays
     * in memory between two calls.
     */
    private fun repository(db: GameDatabase) = GameRepositoryImpl(
        GameDataResource(ZennoRioWrapper(), cloud, db.gameInfoDao()), GameZoneDataResource(ZennoRioWrapper()), MainpageGamesDatasource(cloud)
    )

    /** Runs the main looper until the value is no longer loading. */
    private fun <T> LiveData<DataResource<T>>.await(): DataResource<T> {
        // The empty observer makes the LiveData active, so work tied to observation runs and the
        // value keeps updating.
        observeForever {}
        val end = System.currentTimeMillis() + 5000
        // A null value means nothing has been posted yet; the wait gives up after 5 seconds.
        while (value == null || value!!.status == Status.LOADING) {
            assertTrue("no answer", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return value!!
    }

    @Test
    fun gameListIsFetchedCachedAndReadBackOffline() {
        val db = GameDatabase.open(context)
        val online = repository(db)
        online.refresh("token", "0.10.203", "start", "1", false)
        val fetched = online.getAllGames().await().data!!
        assertEquals(listOf("200018", "200002", "200001", "699999"), fetched.map { it.gameId })
        // Closing and reopening the file keeps the rows on disk but drops the first repository's
        // state, as a new process would.
        db.close()

        // A new process: the cached rows come back at once, before any remote answer could.
        val offline = repository(GameDatabase.open(context))
        offline.getAllGames().observeForever {}
        offline.refresh("token", "0.10.203", "start", "1", false)
        // The value is read right after refresh without running the looper, so it must come from
        // rows already stored, and it must equal what the first repository fetched.
        assertEquals(DataResource.success(fetched), offline.getAllGames().value)
        assertEquals("Game 200018", offline.getGameInfo("200018")!!.name)
    }

    @Test
    fun zoneListAndMainPageGamesLoad() {
        val data = File(context.cacheDir, "cloud.json")
        data.writeText("""{"android-tv-main-game-list": {"value": "[\"200018\",\"200002\"]"}}""")
        val server = CloudConfigServer(data)
        PrefsStore(context, "com.tencent.start.zenmedor").putString("cloudApiHost", server.url())
        try {
            val repo = repository(GameDatabase.open(context))
            repo.refresh("token", "0.10.203", "start", "1", true)
            // The game list is awaited first; the zone data is expected only after it has loaded.
            repo.getAllGames().await()
            assertTrue(repo.getGameZone("200018").await().data!!.contains("\"region\":\"gz\""))
            repo.refreshMainPageGames("user1")
            // Main-page games come back as the stored JSON text, not parsed into a list.
            assertEquals("""["200018","200002"]""", repo.getMainPageGames("user1").await().data)
        } finally {
            // Runs even when an assertion fails, so the server is always stopped.
            server.stop()
        }
    }
}
