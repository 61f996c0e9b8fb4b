package app.cloudconfig.handle

import android.content.Context
import app.data.game.AuthSession

/**
 * Settings for the signed remote configuration of one channel: base64Key is the X.509 public key
 * that its signatures are checked against.
 */
class ConfigHandle(
    val context: Context,
    val authSession: AuthSession,
    val channelId: String,
    val base64Key: String,
    val sdkVersion: String,
    val debug: Boolean
)
