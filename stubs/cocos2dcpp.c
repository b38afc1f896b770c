/* Stand-in for the game's native part: logs the lists that BellsJumpX hands it (tag cocos2dcpp). */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_zenteza_bellsjump_BellsJumpX_##name

static char *append(char *text, const char *word) {
	text = realloc(text, strlen(text) + strlen(word) + 2);
	return strcat(strcat(text, " "), word);
}

static void logLine(JNIEnv *env, char *text) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, text));
	free(text);
}

static void logLongs(JNIEnv *env, const char *name, jlongArray list, jint size) {
	char *text = strdup(name), number[24];
	for (jint i = 0; i < size; i++) {
		jlong value;
		(*env)->GetLongArrayRegion(env, list, i, 1, &value);
		sprintf(number, "%lld", (long long) value);
		text = append(text, number);
	}
	logLine(env, text);
}

NATIVE(jstring, nativeGetAdmobID)(JNIEnv *env, jobject self) {
	return (*env)->NewStringUTF(env, "YOUR_ADMOB_ID");
}

NATIVE(void, nativeSetListScore)(JNIEnv *env, jobject self, jlongArray list, jint size) {
	logLongs(env, "score", list, size);
}

NATIVE(void, nativeSetListHeight)(JNIEnv *env, jobject self, jlongArray list, jint size) {
	logLongs(env, "height", list, size);
}

NATIVE(void, nativeSetListName)(JNIEnv *env, jobject self, jobjectArray list, jint size) {
	char *text = strdup("name");
	for (jint i = 0; i < size; i++) {
		jstring name = (*env)->GetObjectArrayElement(env, list, i);
		const char *chars = name ? (*env)->GetStringUTFChars(env, name, NULL) : "null";
		text = append(text, chars);
		if (name) (*env)->ReleaseStringUTFChars(env, name, chars);
	}
	logLine(env, text);
}
