/* Stand-in for the game's native engine (library vf), which is not rebuilt here. It renders
 * nothing: each native method of MunchyRenderer writes one line, its name and arguments, to
 * stderr through System.err, so that a run can be read. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...) {
	char line[4200];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject err = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "err", "Ljava/io/PrintStream;"));
	(*env)->CallVoidMethod(env, err, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println",
		"(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_privador_lib_MunchyRenderer_nativeSetPaths(JNIEnv *env, jclass c, jstring apk, jstring storage) {
	const char *a = apk ? (*env)->GetStringUTFChars(env, apk, NULL) : NULL;
	const char *s = storage ? (*env)->GetStringUTFChars(env, storage, NULL) : NULL;
	say(env, "vf: nativeSetPaths %s %s", a ? a : "(null)", s ? s : "(null)");
	if (a) (*env)->ReleaseStringUTFChars(env, apk, a);
	if (s) (*env)->ReleaseStringUTFChars(env, storage, s);
}

JNIEXPORT void JNICALL Java_com_privador_lib_MunchyRenderer_nativeInit(JNIEnv *env, jclass c) {
	say(env, "vf: nativeInit");
}

JNIEXPORT void JNICALL Java_com_privador_lib_MunchyRenderer_nativeResize(JNIEnv *env, jclass c, jint width, jint height) {
	say(env, "vf: nativeResize %d %d", (int) width, (int) height);
}

JNIEXPORT void JNICALL Java_com_privador_lib_MunchyRenderer_nativeRender(JNIEnv *env, jclass c) {
	say(env, "vf: nativeRender");
}

JNIEXPORT void JNICALL Java_com_privador_lib_MunchyRenderer_nativeKeyPress(JNIEnv *env, jclass c, jint key) {
	say(env, "vf: nativeKeyPress %d", (int) key);
}
