/*
 * Handles the stop-game broadcast by posting a new Info event on the RemoteEventBus instance.
 * Other actions are ignored, and a null action is only logged as a warning.
 */
package com.tencent.start.uicomponent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.start.uicomponent.model.Info;
import com.tencent.start.uicomponent.util.LogUtil;

import thirdparty.event.bus.RemoteEventBus;

public final class StopGameReceiver extends BroadcastReceiver {

    public static final String ACTION_STOP_GAME = "com.tencent.start.sdk.broadcast.STOP_GAME";
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            LogUtil.warn("StartLocalBroadcastReceiver", "action is null");
        } else {
            switch (action) {
                case ACTION_STOP_GAME: {
                    LogUtil.debug("StartLocalBroadcastReceiver", "action STOP_GAME");
                    // The posted event carries nothing from the intent, so subscribers learn only
                    // that the stop action arrived.
                    RemoteEventBus.getInstance().post(new Info());
                    break;
                }
            }
        }
    }
}
