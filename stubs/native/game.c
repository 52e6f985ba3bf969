/* Stand-in for the game's native library libgame.so (the game itself), which can't be had. UpdateEngineActivity
 * only loads it before handing back to the game; the game's native calls (JniProxy) are plain Java in the
 * stand-in, so this library holds nothing but its load hook. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
