/* Stand-in for the game's native library libtestcpp.so (the C++ game engine and game code).
 * The engine is not rebuilt: this library only lets F2FGameActivity load it, as it does at class load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
