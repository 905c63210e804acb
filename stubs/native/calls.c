/*
 * Gateway stand-in (see gateway.h): the calls the gateway keeps for the phone and the call
 * commands. It holds at most two calls (or both joined in a conference); each event reports the
 * call the phone is on, with the other call in optionalReason as "k=<state>;k=<number>;k=<name>".
 * Far parties ring in through a control port on 127.0.0.1 (the environment variable
 * M54_GATEWAY_CONTROL_PORT; 0 = any free port, logged as "control port N"), one command a line:
 *   ring <number> [name]    a call comes in from that number
 *   hangup [number]         that party (default: the call the phone is on) hangs up
 *   mwi <new> <old>         the voicemail box now holds these messages (a caller left one, or
 *                           they were read); the gateway reports it to a registered phone
 *   noanswer <number>       the phone's calls to that number ring until it answers or one side hangs up
 *   answer <number>         that party answers the phone's call ringing there
 */
#include "gateway.h"

#include <arpa/inet.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <unistd.h>

#define TCM(name) JNIEXPORT jint JNICALL Java_com_obbefen_ip3052_framework_service_TcCallManager_##name

/* call states as the app reads them */
enum { IDLE, RINGING_OUT, CONNECTED, RINGING_IN, HELD_BOTH, HELD, HELD_FAR, CONFERENCE };

typedef struct {
    int id, state, opt, line;
    char number[GW_STR], name[GW_STR];
} call;

static call calls[2];   /* state IDLE: a free slot */
static int cur;         /* the call the phone is on */
static int last_id;
static char no_answer[GW_STR];   /* a number that lets the phone's calls ring */

void gw_send_leds(int delay_ms)
{
    gw_event(delay_ms, "OnTrunkLEDStateChange", "iiii", gw.led[0], gw.led[1], gw.led[2], gw.led[3]);
    gw_event(delay_ms, "OnFxoGwLineStateChange", "iiii", gw.led[4], gw.led[5], gw.led[6], gw.led[7]);
}

/* a trunk line's LED follows its call: 5 green in use, 7 green slow held, 1 idle */
static void set(call *c, int state)
{
    c->state = state;
    if (c->line) {
        gw.led[c->line - 1] = !state ? 1 : state == HELD || state == HELD_BOTH ? 7 : 5;
        gw_send_leds(0);
    }
}

static void report(int delay)
{
    call *c = &calls[cur], *o = &calls[1 - cur];
    char reason[3 * GW_STR + 8] = "";
    if (c->state == CONFERENCE)   /* the parties in the order they came */
        snprintf(reason, sizeof reason, "%s;%s;%s", gw.meeting[0], (c->id < o->id ? c : o)->number,
                 (c->id < o->id ? o : c)->number);
    else if (o->state)
        snprintf(reason, sizeof reason, "k=%d;k=%s;k=%s", o->state, o->number, o->name);
    gw_event(delay, "OnVisualStateChange", "isssi", c->state, c->number, c->name, reason, c->opt);
}

/* call k ends: the phone is left on the other call, or idle */
static void drop(int k, int delay)
{
    call gone = calls[k];
    set(&calls[k], IDLE);
    gw_log("call %s ended", gone.number);
    if (calls[1 - k].state) {
        cur = 1 - k;
        if (calls[cur].state == CONFERENCE)
            calls[cur].state = CONNECTED;
        report(delay);
    } else {
        gw_event(delay, "OnVisualStateChange", "isssi", IDLE, gone.number, gone.name, "", gone.opt);
    }
}

static int ringing_in(void)
{
    return calls[cur].state == RINGING_IN ? cur : calls[1 - cur].state == RINGING_IN ? 1 - cur : -1;
}

/* number within [first, last] of the number plan */
static int in(const char *n, const char *first, const char *last)
{
    return *n && n[strspn(n, "0123456789")] == 0 && *first && atoi(n) >= atoi(first) && atoi(n) <= atoi(last);
}

/* routes a number as the gateway does: 1 answered, 0 busy or unknown, -1 a page nobody can take */
static int reach(const char *n, call *c)
{
    gw_ext *e = gw_find_ext(n);
    int i, line = 0;
    if (!strcmp(n, gw_user))
        return 0;
    for (i = 0; i < gw.n_door; i++)
        if (!strcmp(gw.door[i].number, n)) {
            snprintf(c->name, GW_STR, "%s", gw.door[i].name);
            return 1;
        }
    if (!strcasecmp(n, "voicemail") || in(n, gw.special[0], gw.special[1])) {
        c->opt = 0x400;
        return 1;
    }
    if (!strcmp(n, "allpage") || !strcmp(n, gw.special[2]) || in(n, gw.special[3], gw.special[4])) {
        c->opt = 0x1;
        for (i = 0; i < gw.n_ext; i++)
            if (gw.ext[i].online && strcmp(gw.ext[i].number, gw_user))
                return 1;
        return -1;
    }
    if (e) {
        snprintf(c->name, GW_STR, "%s", e->name);
        return e->online;
    }
    /* trunk lines: "pstnN", "ipaN" or the PSTN / trunk numbers */
    if (sscanf(n, "pstn%d", &line) != 1 && sscanf(n, "ipa%d", &line) != 1) {
        if (in(n, gw.special[5], gw.special[6]))
            line = atoi(n) - atoi(gw.special[5]) + 1;
        else if (in(n, gw.special[7], gw.special[8]))
            line = atoi(n) - atoi(gw.special[7]) + 1;
    }
    if (line < 1 || line > (gw.fxo_lines == 4 ? 8 : 4))
        return 0;
    c->line = line;
    c->opt = 0x8 | 0x800 << (line - 1);
    return gw.led[line - 1] == 1;
}

static call *by_id(void *arg)
{
    for (int k = 0; k < 2; k++)
        if (calls[k].state && calls[k].id == *(int *) arg)
            return &calls[k];
    return NULL;
}

static void *id_arg(int id)
{
    int *p = malloc(sizeof *p);
    *p = id;
    return p;
}

static void answered(void *arg)
{
    call *c = by_id(arg);
    if (c && c->state == RINGING_OUT) {
        gw_log("call %s answered", c->number);
        set(c, CONNECTED);
        cur = c - calls;
        report(0);
    }
}

static void busy(void *arg)
{
    call *c = by_id(arg);
    if (c && c->state == RINGING_OUT) {
        gw_log("call %s busy", c->number);
        gw_event(0, "OnPlayTone", "i", 5);
        gw_event(0, "OnProtocolErrorInfo", "i", 486);
        drop(c - calls, 500);
        gw_event(500, "OnPlayTone", "i", 0);
    }
}

static void page_unavailable(void *arg)
{
    call *c = by_id(arg);
    if (c && c->state == RINGING_OUT) {
        gw_event(0, "OnSpecialStatus", "ii", 3, 2);
        drop(c - calls, 0);
    }
}

TCM(MakeCall)(JNIEnv *env, jobject thiz, jstring number)
{
    char n[GW_STR];
    int k, r;
    call *c;
    gw_log("MakeCall '%s'", gw_jstr(env, number, n, sizeof n));
    pthread_mutex_lock(&gw_lock);
    k = calls[cur].state ? 1 - cur : cur;
    if (calls[k].state) {
        gw_event(0, "OnProtocolErrorInfo", "i", 486);
    } else {
        if (calls[1 - k].state == CONNECTED)
            set(&calls[1 - k], HELD);
        c = &calls[k];
        memset(c, 0, sizeof *c);
        c->id = ++last_id;
        snprintf(c->number, GW_STR, "%s", n);
        r = reach(n, c);
        if (c->line && r > 0)
            gw_event(0, "OnPstnDailNumber", "i", c->line - 1);
        set(c, RINGING_OUT);
        cur = k;
        report(0);
        gw_event(0, "OnPlayTone", "i", 10);
        if (r <= 0 || strcmp(n, no_answer))
            gw_later(r > 0 ? 800 : 500, r > 0 ? answered : r < 0 ? page_unavailable : busy, id_arg(c->id));
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

/* the phone ends the call it is on (a conference: both) */
static void end(void)
{
    if (calls[cur].state == CONFERENCE)
        set(&calls[1 - cur], IDLE);
    if (calls[cur].state)
        drop(cur, 0);
}

TCM(EndCall)(JNIEnv *env, jobject thiz)
{
    gw_log("EndCall");
    pthread_mutex_lock(&gw_lock);
    if (calls[cur].state != RINGING_IN)   /* a call ringing in is refused (RejectCall), not ended */
        end();
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(CancelCall)(JNIEnv *env, jobject thiz)
{
    gw_log("CancelCall");
    pthread_mutex_lock(&gw_lock);
    end();
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(CancelConferenceCall)(JNIEnv *env, jobject thiz)
{
    gw_log("CancelConferenceCall");
    pthread_mutex_lock(&gw_lock);
    if (calls[cur].state == CONFERENCE)
        end();
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

/* the ringing call is refused: the one the phone is on, else the waiting one */
TCM(RejectCall)(JNIEnv *env, jobject thiz)
{
    int k;
    gw_log("RejectCall");
    pthread_mutex_lock(&gw_lock);
    k = ringing_in();
    if (k >= 0)
        drop(k, 0);
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

/* answers the ringing call and holds a connected one */
static void answer(void)
{
    int k = ringing_in();
    call *o;
    if (k < 0)
        return;
    o = &calls[1 - k];
    if (o->state == CONNECTED || o->state == HELD_FAR)
        set(o, o->state == CONNECTED ? HELD : HELD_BOTH);
    set(&calls[k], CONNECTED);
    gw_log("call %s answered", calls[k].number);
    cur = k;
    report(0);
}

TCM(AcceptCall)(JNIEnv *env, jobject thiz)
{
    gw_log("AcceptCall");
    pthread_mutex_lock(&gw_lock);
    answer();
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(HoldAndAnswerCall)(JNIEnv *env, jobject thiz)
{
    gw_log("HoldAndAnswerCall");
    pthread_mutex_lock(&gw_lock);
    answer();
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(HoldCall)(JNIEnv *env, jobject thiz)
{
    call *c;
    gw_log("HoldCall");
    pthread_mutex_lock(&gw_lock);
    c = &calls[cur];
    if (c->state == CONNECTED || c->state == HELD_FAR) {
        set(c, c->state == CONNECTED ? HELD : HELD_BOTH);
        gw_log("call %s held", c->number);
        report(0);
        gw_event(0, "OnCallFunctionButtonStatus", "ii", 1, 0);
    } else {
        gw_event(0, "OnHoldErrorInfo", "i", 900);
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

/* resumes the call the phone is on, holding the other one if it is connected */
TCM(ResumeCall)(JNIEnv *env, jobject thiz)
{
    call *c, *o;
    gw_log("ResumeCall");
    pthread_mutex_lock(&gw_lock);
    c = &calls[cur];
    o = &calls[1 - cur];
    if (c->state == HELD || c->state == HELD_BOTH) {
        if (o->state == CONNECTED)
            set(o, HELD);
        set(c, c->state == HELD ? CONNECTED : HELD_FAR);
        gw_log("call %s resumed", c->number);
        report(0);
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

/* the phone turns to the other call, holding the connected one */
TCM(SwitchCall)(JNIEnv *env, jobject thiz)
{
    gw_log("SwitchCall");
    pthread_mutex_lock(&gw_lock);
    if (calls[1 - cur].state) {
        if (calls[cur].state == CONNECTED)
            set(&calls[cur], HELD);
        cur = 1 - cur;
        report(0);
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(TransferCall)(JNIEnv *env, jobject thiz, jstring number)
{
    char n[GW_STR];
    call to = { 0 };
    gw_log("TransferCall '%s'", gw_jstr(env, number, n, sizeof n));
    pthread_mutex_lock(&gw_lock);
    if (calls[cur].state && strcmp(n, calls[cur].number) && reach(n, &to) > 0) {
        gw_log("call %s transferred to %s", calls[cur].number, n);
        gw_event(0, "OnSpecialStatus", "ii", 6, 0);
        drop(cur, 200);
    } else if (calls[cur].state) {
        gw_event(0, "OnSpecialStatus", "ii", 6, 1);
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

/* joins the two calls in a meeting room; status type 2 is the conference request */
TCM(ThreeWayConferenceCalll)(JNIEnv *env, jobject thiz)
{
    int a = calls[0].state, b = calls[1].state;
    gw_log("ThreeWayConferenceCalll");
    pthread_mutex_lock(&gw_lock);
    if (gw.meeting_rooms > 0 && (a == CONNECTED || a == HELD) && (b == CONNECTED || b == HELD)) {
        gw_log("conference %s %s", calls[0].number, calls[1].number);
        calls[0].state = calls[1].state = CONFERENCE;
        gw_event(0, "OnSpecialStatus", "ii", 2, 0);
        report(200);
    } else {
        gw_event(0, "OnSpecialStatus", "ii", 2, 1);
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

/* ---- far parties ---- */

static const char *far_party(char *line)
{
    char cmd[16] = "", number[GW_STR] = "";
    int k, old, n = sscanf(line, "%15s %63s", cmd, number);
    if (n >= 1 && !strcmp(cmd, "ring") && n == 2) {
        const char *name = strstr(line, number) + strlen(number);
        gw_ext *e = gw_find_ext(number);
        call *c;
        if (!gw_registered)
            return "not registered";
        k = !calls[cur].state ? cur : !calls[1 - cur].state ? 1 - cur : -1;
        if (k < 0)
            return "busy";
        c = &calls[k];
        memset(c, 0, sizeof *c);
        c->id = ++last_id;
        snprintf(c->number, GW_STR, "%s", number);
        name += strspn(name, " ");
        snprintf(c->name, GW_STR, "%s", *name ? name : e ? e->name : "");
        c->state = RINGING_IN;
        if (!calls[1 - k].state)
            cur = k;
        report(0);
        return "ok";
    }
    if (n == 2 && !strcmp(cmd, "noanswer")) {
        snprintf(no_answer, GW_STR, "%s", number);
        return "ok";
    }
    if (n == 2 && !strcmp(cmd, "answer")) {
        for (k = 0; k < 2; k++)
            if (calls[k].state == RINGING_OUT && !strcmp(calls[k].number, number)) {
                answered(&calls[k].id);
                return "ok";
            }
        return "no such call";
    }
    if (n >= 1 && !strcmp(cmd, "hangup")) {
        int i;
        for (k = -1, i = 0; i < 2; i++)
            if (calls[i].state && (n == 2 ? !strcmp(calls[i].number, number) : i == cur))
                k = i;
        if (k < 0)
            return "no such call";
        drop(k, 0);
        return "ok";
    }
    if (n >= 1 && !strcmp(cmd, "mwi") && sscanf(line, "mwi %d %d", &k, &old) == 2) {
        gw.mwi_new = k;
        gw.mwi_old = old;
        if (gw_registered)
            gw_event(0, "OnMWIStateChange", "iiii", k, 0, old, 0);
        return "ok";
    }
    return "unknown command";
}

static void *control(void *unused)
{
    const char *port = getenv("M54_GATEWAY_CONTROL_PORT");
    struct sockaddr_in a = { 0 };
    socklen_t len = sizeof a;
    int s = socket(AF_INET, SOCK_STREAM, 0), one = 1;
    a.sin_family = AF_INET;
    a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    a.sin_port = htons(atoi(port));
    setsockopt(s, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    if (bind(s, (struct sockaddr *) &a, sizeof a) || listen(s, 4) || getsockname(s, (struct sockaddr *) &a, &len)) {
        gw_log("no control port %s", port);
        return unused;
    }
    gw_log("control port %d", ntohs(a.sin_port));
    for (;;) {
        int fd = accept(s, NULL, NULL);
        FILE *f = fd < 0 ? NULL : fdopen(fd, "r");
        char line[256];
        while (f && fgets(line, sizeof line, f)) {
            const char *answer;
            line[strcspn(line, "\r\n")] = 0;
            gw_log("far party: %s", line);
            pthread_mutex_lock(&gw_lock);
            answer = far_party(line);
            pthread_mutex_unlock(&gw_lock);
            dprintf(fd, "%s\n", answer);
        }
        if (f)
            fclose(f);
    }
    return unused;
}

/* the control port opens when the library is loaded, if the setting is there */
__attribute__((constructor)) static void start_control(void)
{
    pthread_t t;
    if (getenv("M54_GATEWAY_CONTROL_PORT") && !pthread_create(&t, NULL, control, NULL))
        pthread_detach(t);
}
