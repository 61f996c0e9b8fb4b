/*
 * Maps a game id to a StartUiDelegate: four fixed ids get their own classes, any other id gets
 * GeneralGame, and each result is logged.
 */
package com.tencent.start.uicomponent

import com.tencent.start.uicomponent.game.BNSGame
import com.tencent.start.uicomponent.game.GeneralGame
import com.tencent.start.uicomponent.game.NBA2KOL2Game
import com.tencent.start.uicomponent.game.X51Game
import com.tencent.start.uicomponent.game.X52Game
import com.tencent.start.uicomponent.util.LogUtil

object StartGameFactory {
    /**
     * Ids match only on exact string equality, so an id such as "200018 " falls through to
     * GeneralGame.
     */
    fun createGame(gameId: String, enableHevc: Boolean): StartUiDelegate = when (gameId) {
        "200018" -> NBA2KOL2Game(gameId, enableHevc)
        "200002" -> X51Game(gameId, enableHevc)
        "200001" -> X52Game(gameId, enableHevc)
        "699999" -> BNSGame(gameId, enableHevc)
        else -> GeneralGame(gameId, enableHevc)
    }.also {
        LogUtil.debug("StartGameFactory", "createGame $gameId -> $it")
    }
}
