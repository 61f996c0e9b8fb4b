/*
 * Contract exposing VIP time as LiveData, with a setter for it.
 */
package app.data.game

import androidx.lifecycle.LiveData

interface VipTimeStore {

    val userTime: LiveData<VipTime>

    fun setUserTime(user: VipTime)

}
