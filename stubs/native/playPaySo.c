/* Stand-in for the pay SDK's native library libplayPaySo.so, which authenticates the pay jars.
 * It is an authentication check: this stand-in always refuses, so no jar passes it. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_me_pplay_playpay_core_CoreJni_authentication(
        JNIEnv *env, jclass cls, jstring dexPath, jbyteArray buf) {
    return JNI_FALSE;
}
