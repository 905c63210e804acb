/*
 * Gateway stand-in (see gateway.h): the commands it takes and does not answer; each is logged.
 */
#include "gateway.h"

#define TCM(name) JNIEXPORT jint JNICALL Java_com_obbefen_ip3052_framework_service_TcCallManager_##name

TCM(Register)(JNIEnv *env, jobject thiz, jint a0)
{
    gw_log("Register %d", a0);
    return 0;
}

TCM(Reregister)(JNIEnv *env, jobject thiz, jint a0)
{
    gw_log("Reregister %d", a0);
    return 0;
}

TCM(SinglePagingCall)(JNIEnv *env, jobject thiz, jstring a0)
{
    char s0[256];
    gw_log("SinglePagingCall '%s'", gw_jstr(env, a0, s0, sizeof s0));
    return 0;
}

TCM(AllPagingCall)(JNIEnv *env, jobject thiz)
{
    gw_log("AllPagingCall");
    return 0;
}

TCM(VoiceMailCall)(JNIEnv *env, jobject thiz)
{
    gw_log("VoiceMailCall");
    return 0;
}

TCM(ReleaseAndAnswerCall)(JNIEnv *env, jobject thiz)
{
    gw_log("ReleaseAndAnswerCall");
    return 0;
}

TCM(SendDTMF)(JNIEnv *env, jobject thiz, jint a0)
{
    gw_log("SendDTMF %d", a0);
    return 0;
}

TCM(FlashCall)(JNIEnv *env, jobject thiz)
{
    gw_log("FlashCall");
    return 0;
}

TCM(InitObbefenLog)(JNIEnv *env, jobject thiz, jstring a0)
{
    char s0[256];
    gw_log("InitObbefenLog '%s'", gw_jstr(env, a0, s0, sizeof s0));
    return 0;
}

TCM(OutputObbefenLog)(JNIEnv *env, jobject thiz, jint a0, jstring a1, jstring a2)
{
    char s1[256];
    char s2[256];
    gw_log("OutputObbefenLog %d '%s' '%s'", a0, gw_jstr(env, a1, s1, sizeof s1), gw_jstr(env, a2, s2, sizeof s2));
    return 0;
}

TCM(CloseLogFile)(JNIEnv *env, jobject thiz)
{
    gw_log("CloseLogFile");
    return 0;
}

TCM(OpenLog)(JNIEnv *env, jobject thiz, jint a0)
{
    gw_log("OpenLog %d", a0);
    return 0;
}
