/*
 * Refreshes the network indicator and the reconnection tip on the game activity. It sets the
 * net_status widget to mode 0 on Wi-Fi and to mode 1 otherwise. It then tells the reconnect_tip
 * widget to show the reconnected state.
 */
package com.tencent.start.uicomponent.activity

import com.tencent.start.uicomponent.R
import com.tencent.start.uicomponent.util.NetworkHelper
import com.tencent.start.uicomponent.widget.StartNetStatusWidget
import com.tencent.start.uicomponent.widget.StartReconStatusWidget

class NetStatusRunnable(
    private val listener: StartZennoRioPlayActivity.GameStatusListener,
) : Runnable {
    override fun run() {
        val activity = listener.gameActivity
        // Wi-Fi picks mode 0; cellular, or a null result (no network), selects mode 1.
        if (NetworkHelper.isWifiConnected(activity) == true) {
            activity.findViewById<StartNetStatusWidget>(R.id.net_status).setNetMode(0)
        } else {
            activity.findViewById<StartNetStatusWidget>(R.id.net_status).setNetMode(1)
        }
        // The reconnected tip is shown whichever network mode was chosen above.
        activity.findViewById<StartReconStatusWidget>(R.id.reconnect_tip).showReconnected()
    }
}
