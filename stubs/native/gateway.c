/*
 * Stand-in for the IG gateway (see gateway.h): its data file, its thread and event queue, and
 * TcCallManager's Init, Start, Destroy and Config.
 */
#define _GNU_SOURCE
#include "gateway.h"

#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

struct gw_data gw;
pthread_mutex_t gw_lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
int gw_registered;
char gw_user[GW_STR];

static JavaVM *vm;
static jobject manager;                 /* global ref to the TcCallManager */
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static int thread_started;

/* ---- log ---- */

void gw_log(const char *fmt, ...)
{
    va_list ap;
    const char *path = getenv("M54_GATEWAY_LOG");
    FILE *f = path ? fopen(path, "a") : NULL;
    va_start(ap, fmt);
    fprintf(stderr, "gateway: ");
    vfprintf(stderr, fmt, ap);
    fprintf(stderr, "\n");
    va_end(ap);
    if (f) {
        va_start(ap, fmt);
        vfprintf(f, fmt, ap);
        fprintf(f, "\n");
        va_end(ap);
        fclose(f);
    }
}

char *gw_jstr(JNIEnv *env, jstring s, char *buf, int size)
{
    buf[0] = 0;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

/* ---- data file ---- */

static void field(char *dst, const char *src)
{
    snprintf(dst, GW_STR, "%s", strcmp(src, "-") ? src : "");
}

/* the rest of a line after n words, for names with spaces */
static const char *rest(const char *line, int n)
{
    while (n-- > 0) {
        line += strspn(line, " \t");
        line += strcspn(line, " \t");
    }
    return line + strspn(line, " \t");
}

static void load_data(void)
{
    const char *path = getenv("M54_GATEWAY_DATA");
    char line[512], w[12][256];
    int nproxy = 0;
    FILE *f;

    memset(&gw, 0, sizeof gw);
    if (!path)
        path = "stubs/gateway.conf";
    f = fopen(path, "r");
    if (!f) {
        gw_log("no data file %s", path);
        return;
    }
    gw.found = 1;
    while (fgets(line, sizeof line, f)) {
        int n;
        line[strcspn(line, "\r\n")] = 0;
        n = sscanf(line, "%255s %255s %255s %255s %255s %255s %255s %255s %255s %255s %255s %255s",
                   w[0], w[1], w[2], w[3], w[4], w[5], w[6], w[7], w[8], w[9], w[10], w[11]);
        if (n <= 0 || w[0][0] == '#')
            continue;
        if (!strcmp(w[0], "system") && n >= 6) {
            gw.type = atoi(w[1]);
            gw.model = atoi(w[2]);
            gw.meeting_rooms = atoi(w[3]);
            gw.fxo_lines = atoi(w[4]);
            field(gw.version, w[5]);
        } else if (!strcmp(w[0], "trunk") && n >= 2) {
            gw.trunk_type = atoi(w[1]);
        } else if (!strcmp(w[0], "admin") && n >= 3) {
            field(gw.admin_user, w[1]);
            field(gw.admin_password, w[2]);
        } else if (!strcmp(w[0], "account") && n >= 2) {
            field(gw.account, w[1]);
        } else if (!strcmp(w[0], "proxy") && n >= 3 && nproxy < 4) {
            field(gw.proxy[nproxy], w[1]);
            gw.proxy_port[nproxy++] = atoi(w[2]);
        } else if (!strcmp(w[0], "numbers") && n >= 12) {
            for (int i = 0; i < 11; i++)
                field(gw.special[i], w[i + 1]);
        } else if (!strcmp(w[0], "meetingrooms") && n >= 3) {
            field(gw.meeting[0], w[1]);
            field(gw.meeting[1], w[2]);
        } else if (!strcmp(w[0], "leds") && n >= 9) {
            for (int i = 0; i < 8; i++)
                gw.led[i] = atoi(w[i + 1]);
        } else if (!strcmp(w[0], "mwi") && n >= 3) {
            gw.mwi_new = atoi(w[1]);
            gw.mwi_old = atoi(w[2]);
        } else if (!strcmp(w[0], "wan") && n >= 9) {
            gw.wan_type = atoi(w[1]);
            for (int i = 0; i < 7; i++)
                field(gw.wan[i], w[i + 2]);
        } else if (!strcmp(w[0], "wifi") && n >= 3) {
            field(gw.wifi_mode, w[1]);
            field(gw.wifi_key, w[2]);
        } else if (!strcmp(w[0], "firmware") && n >= 2) {
            field(gw.firmware, w[1]);
            snprintf(gw.firmware_note, sizeof gw.firmware_note, "%s", rest(line, 2));
        } else if (!strcmp(w[0], "ext") && n >= 5 && gw.n_ext < GW_MAX) {
            gw_ext *e = &gw.ext[gw.n_ext++];
            field(e->number, w[1]);
            field(e->password, w[2]);
            e->online = atoi(w[3]);
            field(e->mobile, w[4]);
            field(e->name, rest(line, 5));
        } else if (!strcmp(w[0], "door") && n >= 5 && gw.n_door < GW_MAX) {
            gw_door *d = &gw.door[gw.n_door++];
            field(d->number, w[1]);
            field(d->ip, w[2]);
            d->port = atoi(w[3]);
            field(d->password, w[4]);
            field(d->name, rest(line, 5));
            d->status = 2;
        } else if (!strcmp(w[0], "camera") && n >= 4 && gw.n_camera < GW_MAX) {
            gw_camera *c = &gw.camera[gw.n_camera++];
            c->type = atoi(w[1]);
            c->status = atoi(w[2]);
            snprintf(c->url, sizeof c->url, "%s", w[3]);
            field(c->name, rest(line, 4));
        }
    }
    fclose(f);
    gw_log("data %s: %d extensions, %d door phones, %d cameras", path, gw.n_ext, gw.n_door, gw.n_camera);
}

gw_ext *gw_find_ext(const char *number)
{
    for (int i = 0; i < gw.n_ext; i++)
        if (!strcmp(gw.ext[i].number, number))
            return &gw.ext[i];
    return NULL;
}

/* ---- values the app sets by Config: <Tag>value</Tag>, read leniently ---- */

#define CONFIG_MAX 128
static char config_tag[CONFIG_MAX][GW_STR], config_value[CONFIG_MAX][GW_STR];
static int n_config;

const char *gw_config(const char *tag)
{
    for (int i = 0; i < n_config; i++)
        if (!strcmp(config_tag[i], tag))
            return config_value[i];
    return "";
}

static void config_set(const char *tag, const char *value)
{
    int i;
    for (i = 0; i < n_config && strcmp(config_tag[i], tag); i++)
        ;
    if (i == CONFIG_MAX)
        return;
    if (i == n_config)
        snprintf(config_tag[n_config++], GW_STR, "%s", tag);
    snprintf(config_value[i], GW_STR, "%s", value);
}

static void parse_config(const char *xml)
{
    const char *p = xml;
    while ((p = strchr(p, '<'))) {
        char tag[GW_STR];
        const char *end = strchr(p, '>'), *close;
        int len;
        if (!end)
            break;
        len = end - p - 1;
        if (p[1] == '/' || end[-1] == '/' || len <= 0 || len >= GW_STR || !strcmp(p + 1, "Config>")) {
            if (end[-1] == '/' && len > 1 && len < GW_STR) {   /* <Tag/>: an empty value */
                snprintf(tag, len, "%s", p + 1);
                config_set(tag, "");
            }
            p = end + 1;
            continue;
        }
        snprintf(tag, len + 1, "%s", p + 1);
        close = strchr(end + 1, '<');
        if (!close)
            break;
        if (strcmp(tag, "Config")) {
            char value[GW_STR];
            int vlen = close - end - 1 < GW_STR - 1 ? close - end - 1 : GW_STR - 1;
            snprintf(value, vlen + 1, "%s", end + 1);
            config_set(tag, value);
        }
        p = close;
    }
}

/* ---- the queue and the thread ---- */

typedef struct event {
    long long due;
    struct event *next;
    void (*fn)(void *);          /* either a C step ... */
    void *arg;
    char method[48];             /* ... or a Java callback */
    char fmt[16];
    struct { int i, n; int *ints; char **strs; char *s; } a[16];
} event;

static event *queue;

static long long now_ms(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000LL + tv.tv_usec / 1000;
}

static void enqueue(event *e, int delay_ms)
{
    event **p;
    e->due = now_ms() + delay_ms;
    pthread_mutex_lock(&gw_lock);
    for (p = &queue; *p && (*p)->due <= e->due; p = &(*p)->next)
        ;
    e->next = *p;
    *p = e;
    pthread_cond_signal(&wake);
    pthread_mutex_unlock(&gw_lock);
}

/* gw_lock is recursive: commands and steps post events while holding it */
void gw_event(int delay_ms, const char *method, const char *fmt, ...)
{
    va_list ap;
    event *e = calloc(1, sizeof *e);
    snprintf(e->method, sizeof e->method, "%s", method);
    snprintf(e->fmt, sizeof e->fmt, "%s", fmt);
    va_start(ap, fmt);
    for (int k = 0; fmt[k]; k++) {
        switch (fmt[k]) {
        case 'i':
            e->a[k].i = va_arg(ap, int);
            break;
        case 's':
            e->a[k].s = strdup(va_arg(ap, const char *));
            break;
        case 'I':
        case 'C': {
            int n = va_arg(ap, int), *v = va_arg(ap, int *);
            e->a[k].n = n;
            e->a[k].ints = malloc(sizeof(int) * (n ? n : 1));
            memcpy(e->a[k].ints, v, sizeof(int) * n);
            break;
        }
        case 'S': {
            int n = va_arg(ap, int);
            char **v = va_arg(ap, char **);
            e->a[k].n = n;
            e->a[k].strs = malloc(sizeof(char *) * (n ? n : 1));
            for (int j = 0; j < n; j++)
                e->a[k].strs[j] = strdup(v[j]);
            break;
        }
        }
    }
    va_end(ap);
    enqueue(e, delay_ms);
}

void gw_later(int delay_ms, void (*fn)(void *), void *arg)
{
    event *e = calloc(1, sizeof *e);
    e->fn = fn;
    e->arg = arg;
    enqueue(e, delay_ms);
}

static void free_event(event *e)
{
    for (int k = 0; e->fmt[k]; k++) {
        free(e->a[k].s);
        free(e->a[k].ints);
        if (e->a[k].strs) {
            for (int j = 0; j < e->a[k].n; j++)
                free(e->a[k].strs[j]);
            free(e->a[k].strs);
        }
    }
    free(e->arg);
    free(e);
}

static void deliver(JNIEnv *env, jobject target, event *e)
{
    char sig[256] = "(";
    jvalue v[16];
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID m;
    int k;

    for (k = 0; e->fmt[k]; k++) {
        switch (e->fmt[k]) {
        case 'i':
            strcat(sig, "I");
            v[k].i = e->a[k].i;
            break;
        case 's':
            strcat(sig, "Ljava/lang/String;");
            v[k].l = (*env)->NewStringUTF(env, e->a[k].s);
            break;
        case 'I':
            strcat(sig, "[I");
            v[k].l = (*env)->NewIntArray(env, e->a[k].n);
            (*env)->SetIntArrayRegion(env, v[k].l, 0, e->a[k].n, e->a[k].ints);
            break;
        case 'C': {
            jchar c[GW_MAX * 4];
            strcat(sig, "[C");
            for (int j = 0; j < e->a[k].n; j++)
                c[j] = (jchar) e->a[k].ints[j];
            v[k].l = (*env)->NewCharArray(env, e->a[k].n);
            (*env)->SetCharArrayRegion(env, v[k].l, 0, e->a[k].n, c);
            break;
        }
        case 'S':
            strcat(sig, "[Ljava/lang/String;");
            v[k].l = (*env)->NewObjectArray(env, e->a[k].n, string_class, NULL);
            for (int j = 0; j < e->a[k].n; j++) {
                jstring s = (*env)->NewStringUTF(env, e->a[k].strs[j]);
                (*env)->SetObjectArrayElement(env, v[k].l, j, s);
                (*env)->DeleteLocalRef(env, s);
            }
            break;
        }
    }
    strcat(sig, ")I");
    m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), e->method, sig);
    if (m)
        (*env)->CallIntMethodA(env, target, m, v);
    else
        gw_log("no method %s%s", e->method, sig);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    for (k = 0; e->fmt[k]; k++)
        if (e->fmt[k] != 'i')
            (*env)->DeleteLocalRef(env, v[k].l);
    (*env)->DeleteLocalRef(env, string_class);
}

static void *run(void *unused)
{
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    pthread_mutex_lock(&gw_lock);
    for (;;) {
        event *e = queue;
        long long t = now_ms();
        if (!e || e->due > t) {
            struct timespec ts;
            long long until = e ? e->due : t + 1000;
            ts.tv_sec = until / 1000;
            ts.tv_nsec = (until % 1000) * 1000000;
            pthread_cond_timedwait(&wake, &gw_lock, &ts);
            continue;
        }
        queue = e->next;
        if (e->fn) {
            e->fn(e->arg);
        } else if (manager) {
            jobject target = (*env)->NewLocalRef(env, manager);
            pthread_mutex_unlock(&gw_lock);
            deliver(env, target, e);
            (*env)->DeleteLocalRef(env, target);
            pthread_mutex_lock(&gw_lock);
        }
        free_event(e);
    }
    return unused;
}

/* ---- TcCallManager: Init, Start, Destroy, Config ---- */

#define TCM(name) JNIEXPORT jint JNICALL Java_com_obbefen_ip3052_framework_service_TcCallManager_##name

TCM(Init)(JNIEnv *env, jobject thiz)
{
    pthread_t t;
    pthread_mutex_lock(&gw_lock);
    (*env)->GetJavaVM(env, &vm);
    if (manager)
        (*env)->DeleteGlobalRef(env, manager);
    manager = (*env)->NewGlobalRef(env, thiz);
    while (queue) {
        event *e = queue;
        queue = e->next;
        free_event(e);
    }
    n_config = 0;
    gw_registered = 0;
    gw_user[0] = 0;
    load_data();
    if (!thread_started) {
        thread_started = 1;
        pthread_create(&t, NULL, run, NULL);
        pthread_detach(t);
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(Start)(JNIEnv *env, jobject thiz)
{
    gw_log("Start");
    return 0;
}

TCM(Destroy)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&gw_lock);
    if (manager)
        (*env)->DeleteGlobalRef(env, manager);
    manager = NULL;
    pthread_mutex_unlock(&gw_lock);
    return 0;
}

TCM(Config)(JNIEnv *env, jobject thiz, jstring xml)
{
    const char *c = xml ? (*env)->GetStringUTFChars(env, xml, NULL) : NULL;
    if (!c)
        return -1;
    pthread_mutex_lock(&gw_lock);
    parse_config(c);
    pthread_mutex_unlock(&gw_lock);
    gw_log("Config %s", c);
    (*env)->ReleaseStringUTFChars(env, xml, c);
    return 0;
}
