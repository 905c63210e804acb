/*
 * Gateway stand-in (see gateway.h): finding and pairing with the gateway, the phone's SIP
 * registration, and the live status (phonebook, door phones, cameras, line LEDs, voicemail).
 */
#include "gateway.h"

#include <stdio.h>
#include <string.h>

#define TCM(name) JNIEXPORT jint JNICALL Java_com_obbefen_ip3052_framework_service_TcCallManager_##name

static int linked;      /* the phone's IGCP link with the gateway is up */
static int paired;      /* the link came up by pairing: the gateway registers its own account */
static int camera_served[GW_MAX];       /* port of camera i's stream, 0 if not served yet */

void gw_send_phonebook(int delay_ms)
{
    int type[GW_MAX], online[GW_MAX];
    char *mobile[GW_MAX], *name[GW_MAX], *number[GW_MAX];
    const char *self = paired ? gw.account : gw_config("Line_Extention");
    for (int i = 0; i < gw.n_ext; i++) {
        type[i] = 0;
        online[i] = gw.ext[i].online;
        /* the phone's own entry: the mobile number it last set, if any */
        mobile[i] = !strcmp(gw.ext[i].number, self) && *gw_config("System_Mobile_Num")
                ? (char *) gw_config("System_Mobile_Num") : gw.ext[i].mobile;
        name[i] = gw.ext[i].name;
        number[i] = gw.ext[i].number;
    }
    gw_event(delay_ms, "OnPhonebookStateChange", "IISSSi", gw.n_ext, type, gw.n_ext, online,
             gw.n_ext, mobile, gw.n_ext, name, gw.n_ext, number, 17);
}

void gw_send_doors(int delay_ms)
{
    /* the app reads at least two entries: unused ones are empty */
    int n = gw.n_door < 2 ? 2 : gw.n_door, port[GW_MAX], flag[GW_MAX], status[GW_MAX], fail[GW_MAX];
    char *name[GW_MAX], *number[GW_MAX], *ip[GW_MAX], *empty = "";
    gw_door_serve();
    for (int i = 0; i < n; i++) {
        gw_door *d = i < gw.n_door ? &gw.door[i] : NULL;
        name[i] = d ? d->name : empty;
        number[i] = d ? d->number : empty;
        ip[i] = d ? d->ip : empty;
        port[i] = d ? d->port : 0;
        flag[i] = d && d->password[0];
        status[i] = d ? d->status : 0;
        fail[i] = d ? d->fail : 0;
    }
    gw_event(delay_ms, "OnODPChange", "SSSICCC", n, name, n, number, n, ip, n, port, n, flag, n, status, n, fail);
}

void gw_send_cameras(int delay_ms)
{
    int type[GW_MAX], status[GW_MAX];
    char *name[GW_MAX], *url[GW_MAX];
    for (int i = 0; i < gw.n_camera; i++) {
        gw_camera *c = &gw.camera[i];
        char host[GW_STR], buf[256], *at = strchr(c->url, '@'), *p;
        int port;
        /* the viewer (type 1) reads a video stream on the URL's port: served there, the URL tells the port */
        if (c->type == 1 && !camera_served[i] && at && sscanf(at + 1, "%63[^:]:%d", host, &port) == 2)
            camera_served[i] = gw_serve("camera", c->name, "M54_CAMERA_PORT", i, host, port);
        if (camera_served[i] && at && (p = strchr(at + 1, ':'))) {
            snprintf(buf, sizeof buf, "%.*s%d%s", (int) (p + 1 - c->url), c->url, camera_served[i], p + 1 + strspn(p + 1, "0123456789"));
            strcpy(c->url, buf);
        }
        type[i] = gw.camera[i].type;
        status[i] = gw.camera[i].status;
        name[i] = gw.camera[i].name;
        url[i] = gw.camera[i].url;
    }
    gw_event(delay_ms, "OnIPCameraStateChange", "IISS", gw.n_camera, type, gw.n_camera, status,
             gw.n_camera, name, gw.n_camera, url);
}

/* registers the account the app configured (or the one pairing handed out); answers registered or refused */
static void send_registration(int delay_ms)
{
    const char *user = paired ? gw.account : gw_config("Line_Extention");
    gw_ext *e = gw_find_ext(user);
    if (e && (paired || !strcmp(e->password, gw_config("Line_Password")))) {
        gw_registered = 1;
        snprintf(gw_user, sizeof gw_user, "%s", user);
        gw_log("registered %s", user);
        gw_event(delay_ms, "OnSipRegistrationStateChange", "ii", 1, 0);
        gw_event(delay_ms, "OnMWIStateChange", "iiii", gw.mwi_new, 0, gw.mwi_old, 0);
    } else {
        gw_registered = 0;
        gw_log("registration of '%s' refused", user);
        gw_event(delay_ms, "OnSipRegistrationStateChange", "ii", 0, 403);
    }
}

TCM(PhonePairingIG)(JNIEnv *env, jobject thiz)
{
    gw_log("PhonePairingIG");
    gw_event(500, "OnFoundIG", "i", gw.found ? 0 : -1);
    return 0;
}

TCM(IGCPStart)(JNIEnv *env, jobject thiz, jint mode, jstring version)
{
    char v[GW_STR];
    gw_log("IGCPStart %d %s", mode, gw_jstr(env, version, v, sizeof v));
    pthread_mutex_lock(&gw_lock);
    linked = 1;
    paired = mode == 1;
    gw_event(200, "OnFoundIG", "i", 0);
    gw_event(200, "OnIGSystemInfo", "iiiis", gw.type, gw.model, gw.meeting_rooms, gw.fxo_lines, gw.version);
    if (mode == 1) {
        /* pairing: the gateway hands its account to the phone, which configures it */
        gw_ext *e = gw_find_ext(gw.account);
        gw_event(200, "OnRegisterAccountInfo", "sssisisisi", gw.account, e ? e->password : "",
                 gw.proxy[0], gw.proxy_port[0], gw.proxy[1], gw.proxy_port[1],
                 gw.proxy[2], gw.proxy_port[2], gw.proxy[3], gw.proxy_port[3]);
    }
    gw_event(200, "OnSpecialNumber", "sssssssssss", gw.special[0], gw.special[1], gw.special[2],
             gw.special[3], gw.special[4], gw.special[5], gw.special[6], gw.special[7],
             gw.special[8], gw.special[9], gw.special[10]);
    gw_event(200, "OnMeetingroomNumber", "ss", gw.meeting[0], gw.meeting[1]);
    gw_event(200, "OnTrunkTypeStatus", "i", gw.trunk_type);
    gw_event(200, "OnSpecialStatus", "ii", 1, 0);
    pthread_mutex_unlock(&gw_lock);
    /* after the account is configured (the app answers OnRegisterAccountInfo by Config) */
    gw_later(700, (void (*)(void *)) send_registration, NULL);
    return 0;
}

TCM(IGCPStop)(JNIEnv *env, jobject thiz, jint result)
{
    gw_log("IGCPStop %d", result);
    pthread_mutex_lock(&gw_lock);
    if (linked || gw_registered)
        gw_event(100, "OnSipRegistrationStateChange", "ii", -1, 0);
    linked = 0;
    gw_registered = 0;
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(Unregister)(JNIEnv *env, jobject thiz, jint account)
{
    gw_log("Unregister %d", account);
    pthread_mutex_lock(&gw_lock);
    if (gw_registered)
        gw_event(100, "OnSipRegistrationStateChange", "ii", -1, 0);
    gw_registered = 0;
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(StopRegister)(JNIEnv *env, jobject thiz, jint account)
{
    gw_log("StopRegister %d", account);
    pthread_mutex_lock(&gw_lock);
    gw_registered = 0;
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(SendRegister)(JNIEnv *env, jobject thiz, jint account)
{
    gw_log("SendRegister %d", account);
    pthread_mutex_lock(&gw_lock);
    if (linked)
        send_registration(100);
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(SendKeepAlive)(JNIEnv *env, jobject thiz, jint account)
{
    gw_log("SendKeepAlive %d", account);
    return 0;
}

TCM(InquireLiveStatus)(JNIEnv *env, jobject thiz)
{
    gw_log("InquireLiveStatus");
    pthread_mutex_lock(&gw_lock);
    if (linked) {
        gw_send_phonebook(100);
        gw_send_doors(100);
        gw_send_cameras(100);
        gw_send_leds(100);
        gw_event(100, "OnMWIStateChange", "iiii", gw.mwi_new, 0, gw.mwi_old, 0);
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}
