/*
 * Stand-in for librepidasdk, the native side of com.tencent.repidalib (not in the tree): only
 * RepidaJniApi.nativeInit. It reads the device API level and library version through the Java
 * up-calls and writes them to the log (tag RepidaNative); it opens no channel.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL Java_com_tencent_repidalib_jni_RepidaJniApi_nativeInit(JNIEnv *env, jclass c) {
    jint api = (*env)->CallStaticIntMethod(env, c, (*env)->GetStaticMethodID(env, c, "getDeviceApiLevel", "()I"));
    jstring version = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "getRepidaVersion", "()Ljava/lang/String;"));
    const char *v = (*env)->GetStringUTFChars(env, version, NULL);
    char msg[128];
    snprintf(msg, sizeof msg, "init version %s on API level %d", v, api);
    (*env)->ReleaseStringUTFChars(env, version, v);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    (*env)->CallStaticIntMethod(env, log, (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
                                (*env)->NewStringUTF(env, "RepidaNative"), (*env)->NewStringUTF(env, msg));
    return 0;
}
