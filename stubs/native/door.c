/*
 * Gateway stand-in (see gateway.h): the door phones. OpenDoor, and each door phone's video
 * stream: a TCP server on the door's address and port that sends, again and again, a 4-byte
 * length (high byte first) and a picture, doorphone.png beside the data file.
 * M54_DOOR_PORT overrides the data file's ports (door i gets the value + i; 0 = a free port).
 * The same stream serves the cameras that the app's viewer shows (gw_serve).
 */
#include "gateway.h"

#include <arpa/inet.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define TCM(name) JNIEXPORT jint JNICALL Java_com_obbefen_ip3052_framework_service_TcCallManager_##name

static int served[GW_MAX];      /* port of door i's stream, 0 if not served yet */
static char *frame;             /* length and picture, sent in one write */
static int frame_len;

static void load_frame(void)
{
    const char *data = getenv("M54_GATEWAY_DATA");
    char path[512];
    const char *slash;
    FILE *f;
    long n;

    if (!data)
        data = "stubs/gateway.conf";
    slash = strrchr(data, '/');
    snprintf(path, sizeof path, "%.*sdoorphone.png", slash ? (int) (slash - data + 1) : 0, data);
    f = fopen(path, "rb");
    if (!f) {
        gw_log("no door phone picture %s", path);
        return;
    }
    fseek(f, 0, SEEK_END);
    n = ftell(f);
    rewind(f);
    frame = malloc(n + 4);
    frame[0] = n >> 24;
    frame[1] = n >> 16;
    frame[2] = n >> 8;
    frame[3] = n;
    frame_len = fread(frame + 4, 1, n, f) + 4;
    fclose(f);
}

/* sends frames, 5 a second, until the viewer closes the connection */
static void *stream(void *arg)
{
    int fd = (int) (long) arg;
    while (send(fd, frame, frame_len, MSG_NOSIGNAL) == frame_len)
        usleep(200000);
    close(fd);
    return NULL;
}

static void *serve(void *arg)
{
    int server = (int) (long) arg, fd;
    pthread_t t;
    while ((fd = accept(server, NULL, NULL)) >= 0) {
        pthread_create(&t, NULL, stream, (void *) (long) fd);
        pthread_detach(t);
    }
    return NULL;
}

int gw_serve(const char *what, const char *name, const char *var, int i, const char *ip, int port)
{
    const char *env = getenv(var);
    struct sockaddr_in a = { .sin_family = AF_INET };
    socklen_t len = sizeof a;
    int fd, on = 1;
    pthread_t t;
    if (!frame)
        load_frame();
    if (!frame)
        return 0;
    fd = socket(AF_INET, SOCK_STREAM, 0);
    a.sin_addr.s_addr = inet_addr(ip);
    a.sin_port = htons(env ? (atoi(env) ? atoi(env) + i : 0) : port);
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &on, sizeof on);
    if (bind(fd, (struct sockaddr *) &a, sizeof a) || listen(fd, 4)) {
        gw_log("%s %s: no video on %s:%d", what, name, ip, ntohs(a.sin_port));
        close(fd);
        return 0;
    }
    getsockname(fd, (struct sockaddr *) &a, &len);
    gw_log("%s %s: video on %s:%d", what, name, ip, ntohs(a.sin_port));
    pthread_create(&t, NULL, serve, (void *) (long) fd);
    pthread_detach(t);
    return ntohs(a.sin_port);
}

void gw_door_serve(void)
{
    for (int i = 0; i < gw.n_door; i++) {
        gw_door *d = &gw.door[i];
        if (!served[i])
            served[i] = gw_serve("door", d->number, "M54_DOOR_PORT", i, d->ip, d->port);
        if (served[i])
            d->port = served[i];
    }
}

/* after an open or a refusal the door reports its normal status again */
static void door_ready(void *arg)
{
    gw_door *d = &gw.door[*(int *) arg];
    d->status = 2;
    d->fail = 0;
    gw_send_doors(0);
}

/* status 4: opened; status 5 with failCode 2: wrong password */
TCM(OpenDoor)(JNIEnv *env, jobject thiz, jstring odpNumber, jstring requestNumber, jstring odpPassword)
{
    char number[256];
    char request[256];
    char pwd[256];
    gw_log("OpenDoor '%s' '%s' '%s'", gw_jstr(env, odpNumber, number, sizeof number), gw_jstr(env, requestNumber, request, sizeof request), gw_jstr(env, odpPassword, pwd, sizeof pwd));
    pthread_mutex_lock(&gw_lock);
    for (int i = 0; i < gw.n_door; i++) {
        gw_door *d = &gw.door[i];
        if (!strcmp(d->number, number)) {
            int *k = malloc(sizeof *k);
            int ok = !strcmp(d->password, pwd);
            d->status = ok ? 4 : 5;
            d->fail = ok ? 0 : 2;
            gw_log("door %s %s", d->number, ok ? "opened" : "refused: wrong password");
            gw_send_doors(300);
            *k = i;
            gw_later(3000, door_ready, k);
            break;
        }
    }
    pthread_mutex_unlock(&gw_lock);
    return 0;
}
