/* Stand-in for the game's native library libupdateengine.so (its resource update engine), which can't be had.
 * It does what UpdateEngineActivity expects of a resource update that finds nothing to download: it reports the
 * local resource version (from the copied <assets out>/artres/.version.meta) as both local and latest, then the end. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void notify(JNIEnv *env, jclass cls, const char *name, const char *text)
{
	jmethodID m = (*env)->GetStaticMethodID(env, cls, name, "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, cls, m, (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_tortatix_mini_updateengine_UpdateEngineActivity_nativeStartResourceUpdate(JNIEnv *env, jclass cls)
{
	/* the version file is UTF-16: keep its ASCII characters, then read the number after version=" */
	jstring dir = (jstring)(*env)->CallStaticObjectMethod(env, cls,
		(*env)->GetStaticMethodID(env, cls, "getAssetsOutDir", "()Ljava/lang/String;"));
	const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
	char path[4096], text[512], version[16] = "0";
	snprintf(path, sizeof path, "%s/artres/.version.meta", d);
	(*env)->ReleaseStringUTFChars(env, dir, d);
	FILE *f = fopen(path, "rb");
	if (f) {
		int c;
		size_t n = 0;
		while ((c = fgetc(f)) != EOF && n < sizeof text - 1)
			if (c >= ' ' && c < 127) text[n++] = (char)c;
		text[n] = 0;
		fclose(f);
		char *v = strstr(text, "version=\"");
		if (v) snprintf(version, sizeof version, "%d", atoi(v + 9));
	}
	notify(env, cls, "NotifyLocalVersion", version);
	notify(env, cls, "NotifyLatestVersion", version);
	(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "NotifyEnd", "()V"));
}

/* after the "update is large" dialog: nothing is left to download, so the update ends */
JNIEXPORT void JNICALL Java_com_tortatix_mini_updateengine_UpdateEngineActivity_nativeContinueResourceUpdate(JNIEnv *env, jclass cls)
{
	(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "NotifyEnd", "()V"));
}
