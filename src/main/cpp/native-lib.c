/*
 * The native library behind MainActivity's getPacker, getPBkey and boolmethod.
 * The values it hides are not restored here: the packer and the purchase key are
 * empty, and the signing check refuses every checksum.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_melvania_english_MainActivity_getPacker(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_melvania_english_MainActivity_getPBkey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL Java_com_melvania_english_MainActivity_boolmethod(JNIEnv *env, jobject self, jint checksum) {
    return JNI_FALSE;
}
