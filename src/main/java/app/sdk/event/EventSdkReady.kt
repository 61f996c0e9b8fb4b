/*
 * Reports whether the SDK is ready and needs an update, with module, error and sub codes
 * defaulting to zero.
 */
package app.sdk.event

data class EventSdkReady(
        val success: Boolean,
        val needUpdate: Boolean,
        val module: Int = 0,
        val errorCode: Int = 0,
        val subCode: Int = 0
){
    override fun toString() = "EventSDKReady(success=$success, needUpdate=$needUpdate, module=$module, errorCode=$errorCode, subCode=$subCode)"
}
