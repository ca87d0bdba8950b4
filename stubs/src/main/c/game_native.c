/*
 * Stands in for the game's native library: the Unity game provides XlabHelper's native
 * callbacks. Each one prints a line through Java's System.out.
 */
#include <jni.h>

static void println(JNIEnv *env, const char *text) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outId = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outId);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID printlnId = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, printlnId, (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_gallavik_XlabHelper_rewarded(JNIEnv *env, jclass cls, jboolean rewarded) {
    println(env, rewarded ? "rewarded true" : "rewarded false");
}

JNIEXPORT void JNICALL Java_com_gallavik_XlabHelper_payRewarded(JNIEnv *env, jclass cls, jboolean rewarded) {
    println(env, rewarded ? "payRewarded true" : "payRewarded false");
}
