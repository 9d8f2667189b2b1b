/*
 * Stand-in for the app's native library weatherinfo2. The real one hides the ad unit id from a
 * reader; none is decoded or written here, so the id is empty (the ads stand-in serves nothing).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_valrizo_weatherinfo2_MainActivity_getAdUnitId(JNIEnv *env, jobject thiz, jobject context)
{
	return (*env)->NewStringUTF(env, "");
}
