/*
 * In-memory VipTimeStore: setUserTime publishes the given VipTime through the read-only userTime
 * LiveData, and nothing is persisted.
 */
package app.data.game

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.util.setValueAuto as setLiveValue

class VipTimeHolder : VipTimeStore {

    private val liveTime = MutableLiveData<VipTime>()

    override val userTime: LiveData<VipTime>
        get() = liveTime

    override fun setUserTime(user: VipTime) {
        liveTime.setLiveValue(user)
    }
}
