/*
 * Gateway stand-in (see gateway.h): the commands it takes and does not answer; each is logged.
 * The native library's debug log: while the level given to OpenLog is above 0, each line is
 * appended ("level tag message") to m54.log in the folder given to InitObbefenLog.
 */
#include "gateway.h"

#include <stdio.h>
#include <sys/stat.h>

static char log_dir[256];
static int log_level;
static FILE *log_file;

#define TCM(name) JNIEXPORT jint JNICALL Java_com_obbefen_ip3052_framework_service_TcCallManager_##name

TCM(Register)(JNIEnv *env, jobject thiz, jint accountIndex)
{
    gw_log("Register %d", accountIndex);
    return 0;
}

TCM(Reregister)(JNIEnv *env, jobject thiz, jint accountIndex)
{
    gw_log("Reregister %d", accountIndex);
    return 0;
}

TCM(SinglePagingCall)(JNIEnv *env, jobject thiz, jstring number)
{
    char num[256];
    gw_log("SinglePagingCall '%s'", gw_jstr(env, number, num, sizeof num));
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

TCM(SendDTMF)(JNIEnv *env, jobject thiz, jint digit)
{
    gw_log("SendDTMF %d", digit);
    return 0;
}

TCM(FlashCall)(JNIEnv *env, jobject thiz)
{
    gw_log("FlashCall");
    return 0;
}

TCM(InitObbefenLog)(JNIEnv *env, jobject thiz, jstring path)
{
    char dir[256];
    gw_log("InitObbefenLog '%s'", gw_jstr(env, path, dir, sizeof dir));
    pthread_mutex_lock(&gw_lock);
    snprintf(log_dir, sizeof log_dir, "%s", dir);
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(OutputObbefenLog)(JNIEnv *env, jobject thiz, jint level, jstring tag, jstring log)
{
    char tag_text[256];
    char log_text[256];
    gw_log("OutputObbefenLog %d '%s' '%s'", level, gw_jstr(env, tag, tag_text, sizeof tag_text), gw_jstr(env, log, log_text, sizeof log_text));
    pthread_mutex_lock(&gw_lock);
    if (log_level > 0 && log_dir[0]) {
        struct stat st;
        if (log_file && (fstat(fileno(log_file), &st) || !st.st_nlink)) {   /* deleted: a new file */
            fclose(log_file);
            log_file = NULL;
        }
        if (!log_file) {
            char path[300];
            snprintf(path, sizeof path, "%s/m54.log", log_dir);
            log_file = fopen(path, "a");
        }
        if (log_file) {
            fprintf(log_file, "%d %s %s\n", level, tag_text, log_text);
            fflush(log_file);
        }
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(CloseLogFile)(JNIEnv *env, jobject thiz)
{
    gw_log("CloseLogFile");
    pthread_mutex_lock(&gw_lock);
    if (log_file)
        fclose(log_file);
    log_file = NULL;
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(OpenLog)(JNIEnv *env, jobject thiz, jint level)
{
    gw_log("OpenLog %d", level);
    pthread_mutex_lock(&gw_lock);
    log_level = level;
    pthread_mutex_unlock(&gw_lock);
    return 0;
}
