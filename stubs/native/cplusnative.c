/* Stand-in for libcplusnative, the native library CplusJni loads (the real one is absent and holds
 * the client certificate): it hands back no certificate and no password, so
 * CplusJni.createSslSocketFactory returns null. */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_pelvenix_android_external_CplusJni_getCplusPKCS12Cert(JNIEnv *env, jclass clazz)
{
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jbyteArray JNICALL
Java_com_pelvenix_android_external_CplusJni_getCplusPKCS12Pass(JNIEnv *env, jclass clazz)
{
    return (*env)->NewByteArray(env, 0);
}
