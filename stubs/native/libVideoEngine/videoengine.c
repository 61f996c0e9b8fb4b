/*
 * Stand-in for libVideoEngine, the video decoder and renderer of com.tencent.start.sdk (not in
 * the tree). StartNativeManager loads it before libstartlib; JNI looks a native method up in
 * every library its class loader has loaded, so all of StartNativeManager's natives, the video
 * ones included (surface, decoder test), live in the libstartlib stand-in, and this library
 * only has to load. It renders nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
