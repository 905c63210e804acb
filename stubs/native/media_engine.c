/* Stand-in for the native media engine (MediaEngineCoreManager's JNI side). */
#include <jni.h>

#define MEDIA(type, name) JNIEXPORT type JNICALL Java_com_obbefen_v2ware_MediaEngineCoreManager_##name

MEDIA(jint, Init)(JNIEnv *env, jobject thiz, jint useSWAEC, jfloat mcGain) { return 0; }
MEDIA(jint, SetMic)(JNIEnv *env, jobject thiz, jfloat gain) { return 0; }
MEDIA(jint, Stop)(JNIEnv *env, jobject thiz) { return 0; }
MEDIA(jint, Iterate)(JNIEnv *env, jobject thiz) { return 0; }
MEDIA(void, SendDTMF)(JNIEnv *env, jobject thiz, jchar c) { }
MEDIA(jint, SetMicGain)(JNIEnv *env, jobject thiz, jfloat gain) { return 0; }
MEDIA(jint, SetPlayGain)(JNIEnv *env, jobject thiz, jfloat gain) { return 0; }
MEDIA(jint, SetJitterAudio)(JNIEnv *env, jobject thiz, jint i) { return 0; }
MEDIA(void, MuteMIC)(JNIEnv *env, jobject thiz, jint on) { }
