/*
 * Stand-in for the native media engine (MediaEngineCoreManager's JNI side): there is no audio
 * here; it keeps the values the app sets (mute, gains, jitter) and logs them and DTMF digits.
 */
#include "gateway.h"

#define MEDIA(type, name) JNIEXPORT type JNICALL Java_com_obbefen_v2ware_MediaEngineCoreManager_##name

static int muted, jitter;
static float mic, mic_gain, play_gain;

MEDIA(jint, Init)(JNIEnv *env, jobject thiz, jint useSWAEC, jfloat mcGain)
{
    mic_gain = mcGain;
    gw_log("media Init aec=%d micGain=%.2f", useSWAEC, mcGain);
    return 0;
}

MEDIA(jint, SetMic)(JNIEnv *env, jobject thiz, jfloat gain)
{
    mic = gain;
    gw_log("media SetMic %.3f", mic);
    return 0;
}

MEDIA(jint, Stop)(JNIEnv *env, jobject thiz)
{
    gw_log("media Stop");
    return 0;
}

MEDIA(jint, Iterate)(JNIEnv *env, jobject thiz)
{
    return 0;
}

MEDIA(void, SendDTMF)(JNIEnv *env, jobject thiz, jchar c)
{
    gw_log("media DTMF %c", (char) c);
}

MEDIA(jint, SetMicGain)(JNIEnv *env, jobject thiz, jfloat gain)
{
    mic_gain = gain;
    gw_log("media SetMicGain %.2f", mic_gain);
    return 0;
}

MEDIA(jint, SetPlayGain)(JNIEnv *env, jobject thiz, jfloat gain)
{
    play_gain = gain;
    gw_log("media SetPlayGain %.2f", play_gain);
    return 0;
}

MEDIA(jint, SetJitterAudio)(JNIEnv *env, jobject thiz, jint i)
{
    jitter = i;
    gw_log("media SetJitterAudio %d", jitter);
    return 0;
}

MEDIA(void, MuteMIC)(JNIEnv *env, jobject thiz, jint on)
{
    muted = on;
    gw_log("media MuteMIC %d", muted);
}
