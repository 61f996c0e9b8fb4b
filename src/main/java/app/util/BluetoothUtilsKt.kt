package app.util

import android.bluetooth.BluetoothDevice

import java.lang.reflect.Method

import app.log.LogHelper

/**
 * Returns false when reflection fails, so a missing or blocked method reads as not connected.
 */
fun BluetoothDevice.isDeviceConnected(): Boolean {
    // isConnected is not part of the public API, so it is called through reflection
    return runCatching {
        val method: Method = BluetoothDevice::class.java.getDeclaredMethod("isConnected")
        // Needed because the declared method may not be public.
        method.isAccessible = true
        method.invoke(this) as Boolean
    }
        .onFailure { LogHelper.e(it, "Error when invoke BluetoothDevice.isConnected") }
        .getOrDefault(false)
}
