/*
 * Gateway stand-in (see gateway.h): the gateway's own settings behind its administrator login
 * (WAN, Wi-Fi security, registered accounts, firmware), and the resets of the phone's IGCP
 * settings and of the FXO gateway lines.
 */
#include "gateway.h"

#include <stdio.h>
#include <string.h>

#define TCM(name) JNIEXPORT jint JNICALL Java_com_obbefen_ip3052_framework_service_TcCallManager_##name

static const char *wan_types[] = { "DHCP", "Static IP", "PPPoE" };
static const char *wifi_modes[] = { "None", "WEP", "WPA-PSK", "WPA2-PSK" };
static int logged_in;   /* an administrator session is open */

/* the text between <tag> and </tag> in xml, or "" */
static char *value(const char *xml, const char *tag, char *buf)
{
    char open[GW_STR + 2];
    const char *p, *end;
    snprintf(open, sizeof open, "<%s>", tag);
    buf[0] = 0;
    if ((p = strstr(xml, open)) && (end = strchr(p += strlen(open), '<')) && end - p < GW_STR)
        snprintf(buf, end - p + 1, "%s", p);
    return buf;
}

static int find(const char **names, int n, const char *name)
{
    for (int i = 0; i < n; i++)
        if (!strcmp(names[i], name))
            return i;
    return -1;
}

/* the answer to a login or a change: the result and, unless refused, the settings kept */
static void send_parameters(const char *result)
{
    int show = strcmp(result, "AuthFailed") != 0;
    const char *e = "";
    gw_event(200, "OnIGParametersChange", "sssssssssss", result, show ? wan_types[gw.wan_type] : e,
             show ? gw.wan[0] : e, show ? gw.wan[1] : e, show ? gw.wan[2] : e, show ? gw.wan[3] : e,
             show ? gw.wan[4] : e, show ? gw.wan[5] : e, show ? gw.wan[6] : e,
             show ? gw.wifi_mode : e, show ? gw.wifi_key : e);
}

/* a change is taken only within a session and with the administrator's login */
static int authorized(const char *xml)
{
    char user[GW_STR], pwd[GW_STR];
    return logged_in && !strcmp(value(xml, "Line_IgUsername", user), gw.admin_user)
           && !strcmp(value(xml, "Line_IgPassword", pwd), gw.admin_password);
}

TCM(SetIGAuthenticate)(JNIEnv *env, jobject thiz, jstring username, jstring password)
{
    char user[256], pwd[256];
    gw_log("SetIGAuthenticate '%s' '%s'", gw_jstr(env, username, user, sizeof user), gw_jstr(env, password, pwd, sizeof pwd));
    pthread_mutex_lock(&gw_lock);
    logged_in = !strcmp(user, gw.admin_user) && !strcmp(pwd, gw.admin_password);
    send_parameters(logged_in ? "Success" : "AuthFailed");
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(LogoutIgSetup)(JNIEnv *env, jobject thiz, jint mask)
{
    gw_log("LogoutIgSetup %d", mask);
    pthread_mutex_lock(&gw_lock);
    if (logged_in)
        gw_event(100, "OnUnregisterResult", "i", 0);
    logged_in = 0;
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(SetIGWANIP)(JNIEnv *env, jobject thiz, jstring xmlString)
{
    char xml[1024], v[8][GW_STR];
    const char *tags[] = { "Line_IgStaticIp", "Line_IgStaticSubnetMask", "Line_IgStaticGatewayIp",
                           "Line_IgStaticDNS1", "Line_IgStaticDNS2", "Line_IgPPPoEUsername", "Line_IgPPPoEPassword" };
    int type;
    gw_log("SetIGWANIP '%s'", gw_jstr(env, xmlString, xml, sizeof xml));
    for (int i = 0; i < 7; i++)
        value(xml, tags[i], v[i]);
    type = find(wan_types, 3, value(xml, "Line_IgWanType", v[7]));
    pthread_mutex_lock(&gw_lock);
    if (!authorized(xml)) {
        send_parameters("AuthFailed");
    } else if (type < 0 || (type == 1 && (!v[0][0] || !v[1][0] || !v[2][0] || !v[3][0]))
               || (type == 2 && !v[5][0])) {
        send_parameters("ValueFailed");
    } else {
        gw.wan_type = type;
        memcpy(gw.wan, v, sizeof gw.wan);
        gw_log("WAN %s %s", wan_types[type], gw.wan[0]);
        send_parameters("SetupSuccess");
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(SetIGWiFiSecurity)(JNIEnv *env, jobject thiz, jstring xmlString)
{
    char xml[1024], mode[GW_STR], key[GW_STR];
    int m, n;
    gw_log("SetIGWiFiSecurity '%s'", gw_jstr(env, xmlString, xml, sizeof xml));
    m = find(wifi_modes, 4, value(xml, "Line_IgWifiSecurityMode", mode));
    n = strlen(value(xml, "Line_IgWifiKey", key));
    pthread_mutex_lock(&gw_lock);
    if (!authorized(xml)) {
        send_parameters("AuthFailed");
    } else if (m < 0 || (m == 1 && n != 5 && n != 13) || (m > 1 && (n < 8 || n > 63))) {
        send_parameters("ValueFailed");   /* WEP keys have 5 or 13 characters, WPA keys 8 to 63 */
    } else {
        snprintf(gw.wifi_mode, GW_STR, "%s", mode);
        snprintf(gw.wifi_key, GW_STR, "%s", m ? key : "");
        gw_log("Wi-Fi %s", gw.wifi_mode);
        send_parameters("SetupSuccess");
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

/* removes the accounts of the given extensions and sends the phonebook again */
TCM(SetIGRemoveTable)(JNIEnv *env, jobject thiz, jobjectArray strings, jint num)
{
    int n = strings ? (*env)->GetArrayLength(env, strings) : 0;
    char number[GW_MAX][GW_STR];
    gw_log("SetIGRemoveTable [%d] %d", n, num);
    n = n < GW_MAX ? n : GW_MAX;
    for (int k = 0; k < n; k++) {
        jstring s = (*env)->GetObjectArrayElement(env, strings, k);
        gw_jstr(env, s, number[k], GW_STR);
        (*env)->DeleteLocalRef(env, s);
    }
    pthread_mutex_lock(&gw_lock);
    for (int k = 0; k < n; k++) {
        gw_ext *e = gw_find_ext(number[k]);
        if (e) {
            gw_log("removed %s", number[k]);
            memmove(e, e + 1, (char *) (gw.ext + --gw.n_ext) - (char *) e);
        }
    }
    gw_send_phonebook(200);
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(CheckIGUpgrade)(JNIEnv *env, jobject thiz, jstring strings)
{
    char lang[256];
    gw_log("CheckIGUpgrade '%s'", gw_jstr(env, strings, lang, sizeof lang));
    pthread_mutex_lock(&gw_lock);
    if (!gw.firmware[0])
        gw_event(500, "OnNewVersionAps", "i", 1);   /* the upgrade server is out of reach */
    else if (!strcmp(gw.firmware, gw.version))
        gw_event(500, "OnIGNewVersionInfo", "iss", 0, "", "");
    else
        gw_event(500, "OnIGNewVersionInfo", "iss", 1, gw.firmware, gw.firmware_note);
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(StartIGUpgrade)(JNIEnv *env, jobject thiz)
{
    gw_log("StartIGUpgrade");
    pthread_mutex_lock(&gw_lock);
    if (gw.firmware[0] && strcmp(gw.firmware, gw.version)) {
        gw_log("upgraded to %s", gw.firmware);
        snprintf(gw.version, GW_STR, "%s", gw.firmware);
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

/* the phone's IGCP settings back to their defaults: its registration is dropped */
TCM(IgcpSetDefault)(JNIEnv *env, jobject thiz)
{
    gw_log("IgcpSetDefault");
    pthread_mutex_lock(&gw_lock);
    gw_registered = 0;
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

/* the FXO gateway lines back to idle */
TCM(ResetFxoGwLine)(JNIEnv *env, jobject thiz, jint accountNumber)
{
    gw_log("ResetFxoGwLine %d", accountNumber);
    pthread_mutex_lock(&gw_lock);
    for (int i = 4; i < 8; i++)
        gw.led[i] = 1;
    gw_event(100, "OnFxoGwLineStateChange", "iiii", 1, 1, 1, 1);
    pthread_mutex_unlock(&gw_lock);
    return 0;
}
