/*
 * Stand-in for the IG gateway and its SIP server, as the app's native call manager sees them.
 * The gateway's data (extensions, door phones, cameras, logins, numbers) come from a data file
 * (stubs/gateway.conf, or the file the environment variable M54_GATEWAY_DATA names). It answers
 * commands from its own thread through TcCallManager's On* callbacks.
 */
#ifndef GATEWAY_H
#define GATEWAY_H

#include <jni.h>
#include <pthread.h>

#define GW_STR 64
#define GW_MAX 32

typedef struct {
    char number[GW_STR], password[GW_STR], mobile[GW_STR], name[GW_STR];
    int online;
} gw_ext;

typedef struct {
    char number[GW_STR], ip[GW_STR], password[GW_STR], name[GW_STR];
    int port, status, fail;
} gw_door;

typedef struct {
    int type, status;
    char url[256], name[GW_STR];
} gw_camera;

struct gw_data {
    int found;      /* the data file was read: a gateway answers the search */
    int type, model, meeting_rooms, fxo_lines, trunk_type;
    char version[GW_STR];
    char admin_user[GW_STR], admin_password[GW_STR];
    /* the account the gateway hands to a paired phone, and its proxies */
    char account[GW_STR];
    char proxy[4][GW_STR];
    int proxy_port[4];
    char special[11][GW_STR];   /* vm start/end, page, page group start/end, pstn, trunk, group */
    char meeting[2][GW_STR];
    int led[8], mwi_new, mwi_old;
    gw_ext ext[GW_MAX];
    int n_ext;
    gw_door door[GW_MAX];
    int n_door;
    gw_camera camera[GW_MAX];
    int n_camera;
    /* the gateway's own settings (IG settings): WAN type 0 DHCP, 1 Static IP, 2 PPPoE; ip, netmask,
       gateway, dns1, dns2, PPPoE user and password; Wi-Fi security; firmware on the upgrade server */
    int wan_type;
    char wan[7][GW_STR];
    char wifi_mode[GW_STR], wifi_key[GW_STR];
    char firmware[GW_STR], firmware_note[256];
};

extern struct gw_data gw;
/* held by every command and by the thread while it changes the state; never while calling Java */
extern pthread_mutex_t gw_lock;

/* registration state of the phone: 1 registered, 0 not */
extern int gw_registered;
extern char gw_user[GW_STR];

void gw_log(const char *fmt, ...);
/* copies a Java string into buf (null gives "") and returns buf */
char *gw_jstr(JNIEnv *env, jstring s, char *buf, int size);

/* a value the app set by Config, or "" */
const char *gw_config(const char *tag);

gw_ext *gw_find_ext(const char *number);

/*
 * Queues a call of TcCallManager.<method> on the gateway's thread, delay_ms from now (events with
 * the same time keep their order). Each character of fmt gives one argument:
 *   i int, s C string, I int array (int n, int *), S string array (int n, char **),
 *   C char array (int n, int *).
 */
void gw_event(int delay_ms, const char *method, const char *fmt, ...);
/* queues fn(arg) on the gateway's thread, run with gw_lock held; arg is freed after */
void gw_later(int delay_ms, void (*fn)(void *), void *arg);

/* the live status the gateway reports to InquireLiveStatus */
void gw_send_phonebook(int delay_ms);
void gw_send_doors(int delay_ms);
void gw_send_cameras(int delay_ms);
/* the line LEDs: trunk lines 1-4 and FXO gateway lines 5-8 (calls.c) */
void gw_send_leds(int delay_ms);
/* starts the door phones' video streams (door.c) and puts their ports in gw */
void gw_door_serve(void);
/* serves the video stream on ip and port, or on the port the environment variable var names
   (+ i; 0 a free port); returns the port, 0 if none; what and name tell the log whose it is */
int gw_serve(const char *what, const char *name, const char *var, int i, const char *ip, int port);

#endif
