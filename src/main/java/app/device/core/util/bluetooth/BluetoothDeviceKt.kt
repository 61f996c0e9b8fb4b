package app.device.core.util.bluetooth

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice

/**
 * True for input peripherals such as gamepads, keyboards and mice.
 */
fun isRelevantDevice(device: BluetoothDevice): Boolean =
    device.bluetoothClass?.majorDeviceClass == BluetoothClass.Device.Major.PERIPHERAL
