/*
 * Stand-in for libstartlib (with libVideoEngine): the streaming engine, renderer and game-server
 * client of com.tencent.start.sdk, which are not in the tree. It implements every native method
 * of com.tencent.start.sdk.jni.StartNativeManager and plays the remote side locally:
 * - requests are answered with the JSON the Java side parses, computed from their inputs and
 *   from a real key/value settings map (nativeGetSettings / nativeSetSettings);
 * - game statuses are played back through StartNativeManager.frameworkSendCmdData:
 *   start game 11, 12.., 13; schedule 3 (queue, counting down) then 21; play with a surface
 *   31, 32, 37; stop 36;
 * - every input event it receives is written to the log (android.util.Log, tag StartNative);
 * - it renders nothing on the surface and opens no connection.
 * What its game server answers is read from the settings map, so a run or a test can change it
 * through StartCGSettings.putExtra(group, key, value):
 *   server/service_available  0 = whole service in maintenance (default 1)
 *   server/game_available     0 = games in maintenance (default 1)
 *   server/maintain_end       end of a maintenance, ms since epoch (default now + 1 h)
 *   server/area_available     0 = the current area is refused (default 1)
 *   server/decode_result      decoder test result: 0 ok, 1 high latency, 2 not supported
 *   server/queue_position     places in the queue before the game starts (default 0)
 *   server/queue_interval     ms per queue place (default 1000)
 *   server/user_type          user type that sign-in answers, 1 = test user (default 0)
 *   server/start_delay        ms before a game start is answered (default 0)
 *   network/net_test_latency  measured latency in ms (default 20)
 *   network/net_test_download measured download in kbit/s (default 30000)
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(name) JNICALL Java_com_tencent_start_sdk_jni_StartNativeManager_##name
#define TAG "StartNative"
#define MAX_PADS 8

static JavaVM *g_vm;
static jclass g_manager, g_log;
static jmethodID g_send_cmd, g_println;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* ------------------------------------------------------------------ text buffer and JSON */

typedef struct { char *p; size_t n, cap; } buf;

static void b_put(buf *b, const char *s, size_t len) {
    if (b->n + len + 1 > b->cap) {
        b->cap = (b->n + len + 1) * 2;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, s, len);
    b->n += len;
    b->p[b->n] = 0;
}

static void b_add(buf *b, const char *s) { b_put(b, s, strlen(s)); }

static void b_fmt(buf *b, const char *fmt, ...) {
    char tmp[512];
    va_list ap;
    va_start(ap, fmt);
    int k = vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    b_put(b, tmp, k < (int) sizeof tmp ? (size_t) k : sizeof tmp - 1);
}

/* appends s as a JSON string literal */
static void b_str(buf *b, const char *s) {
    b_add(b, "\"");
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') {
            char e[3] = {'\\', (char) c, 0};
            b_add(b, e);
        } else if (c < 0x20) {
            b_fmt(b, "\\u%04x", c);
        } else {
            b_put(b, (const char *) &c, 1);
        }
    }
    b_add(b, "\"");
}

/* appends s percent-encoded for a URL query */
static void b_url(buf *b, const char *s) {
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || strchr("-_.~", c)) {
            b_put(b, (const char *) &c, 1);
        } else {
            b_fmt(b, "%%%02X", c);
        }
    }
}

static char *jcopy(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jstring b_return(JNIEnv *env, buf *b) {
    jstring r = (*env)->NewStringUTF(env, b->p ? b->p : "");
    free(b->p);
    return r;
}

/* a reply starts with the error envelope that ErrorInfo reads; payload fields follow */
static void b_ok(buf *b) { b_add(b, "{\"errorModule\":0,\"errorCode\":0,\"subCode\":0,\"message\":\"\""); }

static jstring error_reply(JNIEnv *env, int module, int code, int sub, const char *msg) {
    buf b = {0};
    b_fmt(&b, "{\"errorModule\":%d,\"errorCode\":%d,\"subCode\":%d,\"message\":", module, code, sub);
    b_str(&b, msg);
    b_add(&b, "}");
    return b_return(env, &b);
}

static uint64_t fnv(const char *s) {
    uint64_t h = 1469598103934665603ULL;
    for (; *s; s++) h = (h ^ (unsigned char) *s) * 1099511628211ULL;
    return h;
}

static int64_t now_ms(int clock) {
    struct timespec ts;
    clock_gettime(clock, &ts);
    return (int64_t) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* ------------------------------------------------------------------ log */

static void log_prio(JNIEnv *env, int prio, const char *tag, const char *fmt, ...) {
    char msg[2048];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    jstring t = (*env)->NewStringUTF(env, tag), m = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, g_log, g_println, prio, t, m);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, t);
    (*env)->DeleteLocalRef(env, m);
}

#define LOG(env, ...) log_prio(env, 4, TAG, __VA_ARGS__)

/* ------------------------------------------------------------------ settings map */

typedef struct setting { char *group, *key, *value; struct setting *next; } setting;
static setting *g_settings;

static void set_value(const char *group, const char *key, const char *value) {
    pthread_mutex_lock(&g_lock);
    setting *s = g_settings;
    while (s && (strcmp(s->group, group) || strcmp(s->key, key))) s = s->next;
    if (!s) {
        s = calloc(1, sizeof *s);
        s->group = strdup(group);
        s->key = strdup(key);
        s->next = g_settings;
        g_settings = s;
    } else {
        free(s->value);
    }
    s->value = strdup(value);
    pthread_mutex_unlock(&g_lock);
}

/* copies the value into out, "" when the key is unset */
static void get_value(const char *group, const char *key, char *out, size_t len) {
    pthread_mutex_lock(&g_lock);
    setting *s = g_settings;
    while (s && (strcmp(s->group, group) || strcmp(s->key, key))) s = s->next;
    snprintf(out, len, "%s", s ? s->value : "");
    pthread_mutex_unlock(&g_lock);
}

static long long get_long(const char *group, const char *key, long long def) {
    char v[64];
    get_value(group, key, v, sizeof v);
    return *v ? strtoll(v, NULL, 10) : def;
}

/* ------------------------------------------------------------------ session state */

static struct {
    char uin[128], game[64];
    int active, instance, surface, width, height, play_requested, first_frame, suspended;
    int generation, max_pads, ime;
    char *pad_desc[MAX_PADS], *pad_name[MAX_PADS];
} g = {.max_pads = 4, .ime = 1};

/* the zones the server offers; the speed test measures each of them */
static const char *ZONES =
        "[{\"id\":1,\"name\":\"South\",\"label\":\"south\",\"region\":\"gz\"},"
        "{\"id\":2,\"name\":\"East\",\"label\":\"east\",\"region\":\"sh\"}]";
#define ZONE_COUNT 2

static const char *GAMES[] = {"200018", "200002", "200001", "699999"};

/* wraps a status into the message envelope that MsgTransferServer parses */
static void send_status(JNIEnv *env, int id, const char *msg) {
    buf inner = {0}, outer = {0};
    b_fmt(&inner, "{\"statusId\":%d,\"statusMsg\":", id);
    b_str(&inner, msg);
    b_add(&inner, "}");
    b_add(&outer, "{\"start_msg_id\":1,\"start_msg_content\":");
    b_str(&outer, inner.p);
    b_add(&outer, "}");
    LOG(env, "status %d %s", id, msg);
    jstring s = (*env)->NewStringUTF(env, outer.p);
    (*env)->CallStaticVoidMethod(env, g_manager, g_send_cmd, s);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, s);
    free(inner.p);
    free(outer.p);
}

static void speed_test(JNIEnv *env) {
    long long latency = get_long("network", "net_test_latency", 20);
    long long download = get_long("network", "net_test_download", 30000);
    char m[128];
    snprintf(m, sizeof m, "{\"region_counts\":%d}", ZONE_COUNT);
    send_status(env, 11, m);
    /* farther zones answer later; the nearest one is the result */
    for (int i = 0; i < ZONE_COUNT; i++) {
        snprintf(m, sizeof m, "{\"index\":%d,\"download\":%lld,\"latency\":%lld}", i, download, latency + 8 * i);
        send_status(env, 12, m);
    }
    snprintf(m, sizeof m, "{\"result\":[{\"download\":%lld,\"latency\":%lld}]}", download, latency);
    send_status(env, 13, m);
}

/* answers a start after server/start_delay ms, unless the game was stopped meanwhile */
static void *start_thread(void *arg) {
    int generation = (int) (intptr_t) arg;
    long long delay = get_long("server", "start_delay", 0);
    struct timespec ts = {delay / 1000, (delay % 1000) * 1000000};
    nanosleep(&ts, NULL);
    if (generation != __atomic_load_n(&g.generation, __ATOMIC_SEQ_CST)) return NULL;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    speed_test(env);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void start_session(JNIEnv *env, jstring uin, jstring game, const char *how, jstring extra) {
    char *u = jcopy(env, uin), *gm = jcopy(env, game), *x = jcopy(env, extra);
    pthread_mutex_lock(&g_lock);
    snprintf(g.uin, sizeof g.uin, "%s", u);
    snprintf(g.game, sizeof g.game, "%s", gm);
    g.active = 1;
    g.instance++;
    g.play_requested = g.first_frame = g.suspended = 0;
    g.generation++;
    pthread_mutex_unlock(&g_lock);
    LOG(env, "start game %s for user %s (%s %s)", gm, u, how, x);
    free(u);
    free(gm);
    free(x);
    if (get_long("server", "start_delay", 0) <= 0) {
        speed_test(env);
        return;
    }
    pthread_t t;
    pthread_create(&t, NULL, start_thread, (void *) (intptr_t) __atomic_load_n(&g.generation, __ATOMIC_SEQ_CST));
    pthread_detach(t);
}

static void send_started(JNIEnv *env) {
    char m[256];
    snprintf(m, sizeof m, "{\"processId\":\"%08llx\",\"instanceId\":\"%d\"}",
             (unsigned long long) (fnv(g.uin) ^ fnv(g.game)) & 0xffffffffULL, g.instance);
    send_status(env, 21, m);
}

static void *queue_thread(void *arg) {
    long long place = (long long) (intptr_t) arg;
    int generation = __atomic_load_n(&g.generation, __ATOMIC_SEQ_CST);
    long long interval = get_long("server", "queue_interval", 1000);
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    for (; place >= 0 && generation == __atomic_load_n(&g.generation, __ATOMIC_SEQ_CST); place--) {
        char m[64];
        snprintf(m, sizeof m, "{\"queue_index\":%lld}", place);
        send_status(env, 3, m);
        if (place > 0) {
            struct timespec ts = {interval / 1000, (interval % 1000) * 1000000};
            nanosleep(&ts, NULL);
        }
    }
    if (generation == __atomic_load_n(&g.generation, __ATOMIC_SEQ_CST)) send_started(env);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void schedule(JNIEnv *env, const char *zone) {
    long long place = get_long("server", "queue_position", 0);
    LOG(env, "schedule game %s zone %s, queue position %lld", g.game, zone, place);
    if (place <= 0) {
        send_status(env, 3, "{\"queue_index\":0}");
        send_started(env);
        return;
    }
    pthread_t t;
    pthread_create(&t, NULL, queue_thread, (void *) (intptr_t) place);
    pthread_detach(t);
}

/* the first frame is shown once play was asked for and a surface is there */
static void show_first_frame(JNIEnv *env) {
    if (!g.play_requested || !g.surface || g.first_frame) return;
    g.first_frame = 1;
    send_status(env, 32, "{}");
    char m[256];
    snprintf(m, sizeof m, "{\"gameId\":\"%s\",\"width\":%lld,\"height\":%lld,\"fps\":%lld}", g.game,
             get_long("game", "width", 1280), get_long("game", "height", 720), get_long("game", "fps", 60));
    send_status(env, 37, m);
}

/* ------------------------------------------------------------------ load */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass m = (*env)->FindClass(env, "com/tencent/start/sdk/jni/StartNativeManager");
    jclass l = (*env)->FindClass(env, "android/util/Log");
    if (!m || !l) return JNI_ERR;
    g_manager = (*env)->NewGlobalRef(env, m);
    g_log = (*env)->NewGlobalRef(env, l);
    g_send_cmd = (*env)->GetStaticMethodID(env, g_manager, "frameworkSendCmdData", "(Ljava/lang/String;)V");
    g_println = (*env)->GetStaticMethodID(env, g_log, "println", "(ILjava/lang/String;Ljava/lang/String;)I");
    set_value("game", "width", "1280");
    set_value("game", "height", "720");
    set_value("game", "fps", "60");
    return JNI_VERSION_1_6;
}

/* ------------------------------------------------------------------ SDK life cycle, settings */

JNIEXPORT jstring FN(nativeInit)(JNIEnv *env, jclass c, jint region, jstring dir) {
    char *d = jcopy(env, dir);
    LOG(env, "init region %d dir %s", region, d);
    free(d);
    buf b = {0};
    b_ok(&b);
    b_add(&b, "}");
    return b_return(env, &b);
}

JNIEXPORT jstring FN(nativeCheckVersion)(JNIEnv *env, jclass c) {
    buf b = {0};
    b_ok(&b);
    b_add(&b, "}");
    return b_return(env, &b);
}

JNIEXPORT void FN(nativeUnInit)(JNIEnv *env, jclass c) {
    __atomic_add_fetch(&g.generation, 1, __ATOMIC_SEQ_CST);
    LOG(env, "uninit");
}

JNIEXPORT jstring FN(nativeGetSettings)(JNIEnv *env, jclass c, jstring group, jstring key) {
    char *gr = jcopy(env, group), *k = jcopy(env, key), v[1024];
    get_value(gr, k, v, sizeof v);
    free(gr);
    free(k);
    return (*env)->NewStringUTF(env, v);
}

JNIEXPORT jboolean FN(nativeSetSettings)(JNIEnv *env, jclass c, jstring group, jstring key, jstring value) {
    char *gr = jcopy(env, group), *k = jcopy(env, key), *v = jcopy(env, value);
    set_value(gr, k, v);
    LOG(env, "setting %s/%s = %s", gr, k, v);
    free(gr);
    free(k);
    free(v);
    return JNI_TRUE;
}

JNIEXPORT jstring FN(nativeGetZones)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ZONES); }

JNIEXPORT jlong FN(nativeGetCurrentTickCount)(JNIEnv *env, jclass c) { return now_ms(CLOCK_MONOTONIC); }

JNIEXPORT void FN(nativeLog)(JNIEnv *env, jclass c, jint level, jstring file, jstring method, jint line, jstring msg) {
    char *f = jcopy(env, file), *m = jcopy(env, method), *s = jcopy(env, msg);
    /* Logger levels 1, 2, 4, 8, 16, 32 are android.util.Log priorities 2 to 7 */
    int prio = 2;
    while (prio < 7 && level > (1 << (prio - 2))) prio++;
    log_prio(env, prio, "StartSDK", "[%s:%s:%d] %s", f, m, line, s);
    free(f);
    free(m);
    free(s);
}

JNIEXPORT void FN(nativeBeaconReport)(JNIEnv *env, jclass c, jstring event, jstring json) {
    char *e = jcopy(env, event), *j = jcopy(env, json);
    log_prio(env, 4, "Beacon", "event %s %s", e, j);
    free(e);
    free(j);
}

/* ------------------------------------------------------------------ sign-in and user */

/* A start token is "<user id>.<session>.<check>": the session follows from the credential, the
 * check from the rest under the server's key, so a token names the user it was issued for and
 * one that was changed or made up does not check out. */
static void make_token(char *token, size_t len, const char *user, unsigned long long session) {
    char body[48], seed[96];
    snprintf(body, sizeof body, "%s.%08llx", user, session & 0xffffffffULL);
    snprintf(seed, sizeof seed, "startlib-key|%s", body);
    snprintf(token, len, "%s.%016llx", body, (unsigned long long) fnv(seed));
}

/* copies the user id out of a token that checks out; 0 for any other text */
static int token_user(const char *token, char *user, size_t len) {
    const char *dot = strchr(token, '.');
    unsigned long long session;
    char check[64];
    if (!dot || dot == token || (size_t) (dot - token) >= len || sscanf(dot, ".%8llx", &session) != 1) return 0;
    snprintf(user, len, "%.*s", (int) (dot - token), token);
    make_token(check, sizeof check, user, session);
    return !strcmp(check, token);
}

static jstring user_reply(JNIEnv *env, const char *user, const char *token, int user_type) {
    buf b = {0};
    b_ok(&b);
    b_add(&b, ",\"userId\":");
    b_str(&b, user);
    b_add(&b, ",\"startToken\":");
    b_str(&b, token);
    b_fmt(&b, ",\"userType\":%d,\"openType\":%d}", (int) get_long("server", "user_type", user_type), 1);
    return b_return(env, &b);
}

/* The user id follows from the identity given, the start token from the user id and the
 * credential; an empty identity is refused as a denied login. */
static jstring auth_reply(JNIEnv *env, const char *how, jstring identity, jstring credential, int user_type) {
    char *id = jcopy(env, identity), *cred = jcopy(env, credential);
    LOG(env, "auth by %s: %s", how, id);
    if (!*id) {
        free(id);
        free(cred);
        return error_reply(env, 1, 20003, 21008, "login denied: empty credential");
    }
    char user[32], token[64], seed[512];
    snprintf(user, sizeof user, "%llu", (unsigned long long) (fnv(id) % 10000000000ULL));
    snprintf(seed, sizeof seed, "%s|%s|start", user, cred);
    make_token(token, sizeof token, user, fnv(seed));
    free(id);
    free(cred);
    return user_reply(env, user, token, user_type);
}

/* re-auth answers the user the token was issued for; a token that does not check out is refused */
static jstring token_reply(JNIEnv *env, jstring token) {
    char *t = jcopy(env, token), user[32];
    LOG(env, "auth by token: %s", t);
    jstring r = token_user(t, user, sizeof user) ? user_reply(env, user, t, 0)
                                                 : error_reply(env, 1, 20003, 21011, "login denied: token does not check out");
    free(t);
    return r;
}

JNIEXPORT jstring FN(nativeRequestAuthByQQCode)(JNIEnv *env, jclass c, jstring code) { return auth_reply(env, "qq code", code, code, 0); }
JNIEXPORT jstring FN(nativeRequestAuthByWXCode)(JNIEnv *env, jclass c, jstring code) { return auth_reply(env, "wx code", code, code, 0); }
JNIEXPORT jstring FN(nativeRequestAuthByToken)(JNIEnv *env, jclass c, jstring token) { return token_reply(env, token); }
JNIEXPORT jstring FN(nativeRequestAuthByAuthCode)(JNIEnv *env, jclass c, jstring code) { return auth_reply(env, "auth code", code, code, 0); }
JNIEXPORT jstring FN(nativeRequestAuthByOpenId)(JNIEnv *env, jclass c, jstring openId, jstring token) { return auth_reply(env, "open id", openId, token, 0); }
JNIEXPORT jstring FN(nativeRequestAuthByOpenIdGameId)(JNIEnv *env, jclass c, jstring openId, jstring token, jstring game) { return auth_reply(env, "open id and game", openId, token, 0); }
JNIEXPORT jstring FN(nativeRequestAuthByPassword)(JNIEnv *env, jclass c, jstring account, jstring password, jstring app) { return auth_reply(env, "password", account, password, 0); }
JNIEXPORT jstring FN(nativeRequestAuthByIdip)(JNIEnv *env, jclass c, jstring game, jstring id, jstring service, jstring body) { return auth_reply(env, "idip", id, body, 0); }
JNIEXPORT jstring FN(nativeRequestAuthBy3rdOpenIdGameId)(JNIEnv *env, jclass c, jstring app, jstring openId, jstring game, jstring code) { return auth_reply(env, "3rd open id", openId, code, 0); }

JNIEXPORT jstring FN(nativeRequestTempTokenByCode)(JNIEnv *env, jclass c, jint type, jstring code) {
    char *s = jcopy(env, code), seed[512], token[40];
    if (!*s) {
        free(s);
        return error_reply(env, 1, 20003, 21008, "temp token denied: empty code");
    }
    snprintf(seed, sizeof seed, "%d|%s|temp", type, s);
    snprintf(token, sizeof token, "%016llx", (unsigned long long) fnv(seed));
    free(s);
    buf b = {0};
    b_ok(&b);
    b_add(&b, ",\"tempToken\":");
    b_str(&b, token);
    b_add(&b, ",\"expire\":300}");
    return b_return(env, &b);
}

/* wraps an inner JSON document as the string field name of an ok reply */
static jstring nested_reply(JNIEnv *env, const char *name, const char *inner) {
    buf b = {0};
    b_ok(&b);
    b_fmt(&b, ",\"%s\":", name);
    b_str(&b, inner);
    b_add(&b, "}");
    return b_return(env, &b);
}

JNIEXPORT jstring FN(nativeGetStartUserInfo)(JNIEnv *env, jclass c, jstring token) {
    char *t = jcopy(env, token), user[32];
    if (!token_user(t, user, sizeof user)) {
        free(t);
        return error_reply(env, 1, 20403, 22001, "not signed in");
    }
    char when[32], inner[256];
    time_t now = time(NULL);
    strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", localtime(&now));
    snprintf(inner, sizeof inner, "{\"user_status\":0,\"nick_name\":\"Player %04llu\",\"figure_url\":\"\",\"last_login\":\"%s\"}",
             strtoull(user, NULL, 10) % 10000, when);
    free(t);
    return nested_reply(env, "userInfo", inner);
}

/* no time packages, purchases or products: the user has paid for nothing */
JNIEXPORT jstring FN(nativeGetStartUserTimeList)(JNIEnv *env, jclass c, jstring t) { return nested_reply(env, "userTimeList", "{\"timeDetail\":[],\"endId\":0}"); }
JNIEXPORT jstring FN(nativeGetStartUserConsumeList)(JNIEnv *env, jclass c, jstring t) { return nested_reply(env, "userConsumeList", "{\"consumeDetail\":[],\"endId\":0}"); }
JNIEXPORT jstring FN(nativeGetStartUserTimeInfo)(JNIEnv *env, jclass c, jstring t) {
    return nested_reply(env, "userTimeInfo", "{\"result\":0,\"timePackageLimit\":0,\"timeDetail\":[],\"freeTimePackageQuota\":0,\"usedFreeTimePackageQuota\":0}");
}
JNIEXPORT jstring FN(nativeGetStartProductList)(JNIEnv *env, jclass c, jstring t, jstring tag) { return nested_reply(env, "product_list", "{\"errorid\":0,\"productDetail\":[]}"); }

JNIEXPORT jstring FN(nativeGetStartUserPresentActivityTime)(JNIEnv *env, jclass c, jstring t) {
    buf b = {0};
    b_ok(&b);
    b_add(&b, ",\"activityCode\":0,\"picUrl\":\"\"}");
    return b_return(env, &b);
}

JNIEXPORT void FN(nativeNoitfyClientRechargeCompleted)(JNIEnv *env, jclass c) { LOG(env, "recharge completed"); }

JNIEXPORT jstring FN(nativeChildProtectJudgeLogin)(JNIEnv *env, jclass c, jstring a, jstring b2, jstring d) {
    buf b = {0};
    b_ok(&b);
    b_add(&b, ",\"action\":0}");
    return b_return(env, &b);
}

JNIEXPORT void FN(nativeChildProtectReportExecute)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d, jstring rule, jstring trace) {
    char *r = jcopy(env, rule), *t = jcopy(env, trace);
    LOG(env, "child protect executed rule %s trace %s", r, t);
    free(r);
    free(t);
}

JNIEXPORT jstring FN(nativeGetMiniProgramQrCode)(JNIEnv *env, jclass c, jstring page, jint hours, jstring ver, jstring scene, jstring width) {
    buf b = {0};
    b_ok(&b);
    b_fmt(&b, ",\"mini_program_expire\":%d,\"mini_program_qr\":\"\"}", hours * 3600);
    return b_return(env, &b);
}

/* ------------------------------------------------------------------ URLs */

JNIEXPORT jstring FN(nativeEncryptFeedbackParams)(JNIEnv *env, jclass c, jstring ua) {
    char *u = jcopy(env, ua);
    buf p = {0};
    b_add(&p, "data=");
    for (char *s = u; *s; s++) b_fmt(&p, "%02x", (unsigned char) *s);
    free(u);
    buf b = {0};
    b_ok(&b);
    b_add(&b, ",\"feedbackEncryptedParams\":");
    b_str(&b, p.p);
    b_add(&b, "}");
    free(p.p);
    return b_return(env, &b);
}

static jstring url_reply(JNIEnv *env, jstring url, jstring token, int type) {
    char *u = jcopy(env, url), *t = jcopy(env, token);
    buf full = {0};
    b_add(&full, u);
    b_add(&full, strchr(u, '?') ? "&" : "?");
    if (token) {
        b_add(&full, "start_token=");
        b_url(&full, t);
        b_add(&full, "&");
    }
    b_fmt(&full, "show_type=%d", type);
    buf b = {0};
    b_ok(&b);
    b_add(&b, ",\"url\":");
    b_str(&b, full.p);
    b_add(&b, ",\"expire\":\"7200\"}");
    free(full.p);
    free(u);
    free(t);
    return b_return(env, &b);
}

JNIEXPORT jstring FN(nativeGetUrl)(JNIEnv *env, jclass c, jstring url, jint type) { return url_reply(env, url, NULL, type); }
JNIEXPORT jstring FN(nativeGetUrlWithAuth)(JNIEnv *env, jclass c, jstring url, jstring token, jint type) { return url_reply(env, url, token, type); }

/* ------------------------------------------------------------------ games, service, area */

JNIEXPORT jstring FN(nativeRequestGameList)(JNIEnv *env, jclass c, jstring token, jstring ver, jstring channel, jstring zone) {
    long long now = now_ms(CLOCK_REALTIME);
    int available = get_long("server", "game_available", 1) != 0;
    long long end = get_long("server", "maintain_end", now + 3600000);
    buf in = {0};
    b_fmt(&in, "{\"next\":0,\"total\":%d,\"game_infos\":[", (int) (sizeof GAMES / sizeof *GAMES));
    for (size_t i = 0; i < sizeof GAMES / sizeof *GAMES; i++) {
        b_fmt(&in, "%s{\"game_id\":%s,\"type\":1,\"login_type\":1,\"service_id\":\"%s\",\"game_version\":\"1.0\","
                   "\"name\":\"Game %s\",\"image\":\"\",\"icon_image\":\"\",\"timestamp\":0,",
              i ? "," : "", GAMES[i], GAMES[i], GAMES[i]);
        b_add(&in, "\"image_portrait\":\"\",\"image_landscape\":\"\",\"image_home\":\"\",\"image_banner\":\"\","
                   "\"image_launch\":\"\",\"publish_time\":0,\"develop_company\":\"\",\"operator_company\":\"\","
                   "\"category\":\"\",\"description\":\"\",\"max_controller_count\":4,\"extension_type\":\"\","
                   "\"user_login_type\":1,");
        b_fmt(&in, "\"real_status\":%d,\"online_time\":\"%lld\",\"offline_time\":\"%lld\"}",
              available ? 0 : 1, available ? 0 : end, available ? 0 : now);
    }
    b_add(&in, "]}");
    jstring r = nested_reply(env, "gameList", in.p);
    free(in.p);
    return r;
}

JNIEXPORT jstring FN(nativeRequestGameZoneList)(JNIEnv *env, jclass c, jstring game) { return nested_reply(env, "zoneList", ZONES); }

JNIEXPORT jstring FN(nativeCheckZennoRioServiceAvailable)(JNIEnv *env, jclass c, jstring game) {
    long long now = now_ms(CLOCK_REALTIME);
    int service = get_long("server", "service_available", 1) != 0;
    int games = get_long("server", "game_available", 1) != 0;
    long long end = get_long("server", "maintain_end", now + 3600000);
    char in[512];
    /* a maintenance runs from now until maintain_end, when the service is online again */
    snprintf(in, sizeof in,
             "{\"global_enabled\":%s,\"global_real_status\":%d,\"global_online_time\":%lld,\"global_offline_time\":%lld,"
             "\"game_enabled\":%s,\"game_real_status\":%d,\"game_online_time\":%lld,\"game_offline_time\":%lld,\"server_time\":%lld}",
             service ? "true" : "false", service ? 0 : 1, service ? 0 : end, service ? 0 : now,
             games ? "true" : "false", games ? 0 : 1, games ? 0 : end, games ? 0 : now, now);
    return nested_reply(env, "serviceStatus", in);
}

JNIEXPORT jstring FN(nativeCheckCurrentAreaSupported)(JNIEnv *env, jclass c) {
    int available = get_long("server", "area_available", 1) != 0;
    return nested_reply(env, "availableStatus", available ? "{\"available\":true}" : "{\"available\":false}");
}

JNIEXPORT jboolean FN(nativeCheckH265BlackList)(JNIEnv *env, jclass c) { return JNI_FALSE; }

/* A stream without an Annex-B start code can't be decoded; a real one gives the configured
 * result. */
JNIEXPORT jint FN(nativeDoDecodePerformanceTest)(JNIEnv *env, jclass c, jbyteArray data, jint len, jint codec, jint w, jint h, jint fps) {
    jbyte head[4] = {1, 1, 1, 1};
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    if (n >= 4) (*env)->GetByteArrayRegion(env, data, 0, 4, head);
    int stream = head[0] == 0 && head[1] == 0 && (head[2] == 1 || (head[2] == 0 && head[3] == 1));
    int result = stream ? (int) get_long("server", "decode_result", 0) : 2;
    LOG(env, "decode test codec %d %dx%d@%d, %d bytes: %d", codec, w, h, fps, (int) n, result);
    return result;
}

/* ------------------------------------------------------------------ game session */

JNIEXPORT jboolean FN(nativeStartGame)(JNIEnv *env, jclass c, jstring uin, jstring game, jstring p3, jstring p4) {
    start_session(env, uin, game, "launch", p3);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(nativeStartGameWithZoneId)(JNIEnv *env, jclass c, jstring uin, jstring game, jstring zone, jstring p4, jstring p5) {
    start_session(env, uin, game, "zone", zone);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(nativeStartGameWithAuthInfo)(JNIEnv *env, jclass c, jstring uin, jstring game, jstring auth, jstring p4, jstring p5) {
    start_session(env, uin, game, "auth info", auth);
    return JNI_TRUE;
}

/* a session that was started and not stopped can be joined again */
JNIEXPORT jboolean FN(nativeCheckIfCanReconnect)(JNIEnv *env, jclass c, jstring uin, jstring game) {
    char *u = jcopy(env, uin), *gm = jcopy(env, game);
    int can = g.active && !strcmp(u, g.uin) && !strcmp(gm, g.game);
    free(u);
    free(gm);
    return can ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(nativeReconnectGame)(JNIEnv *env, jclass c, jstring uin, jstring game) {
    LOG(env, "reconnect game %s", g.game);
    g.play_requested = g.first_frame = 0;
    send_started(env);
    return JNI_TRUE;
}

JNIEXPORT void FN(nativeClearUserReconnectInfo)(JNIEnv *env, jclass c) { g.active = 0; }

JNIEXPORT void FN(nativeScheduleGame)(JNIEnv *env, jclass c) { schedule(env, ""); }

JNIEXPORT void FN(nativeScheduleGameWithZoneId)(JNIEnv *env, jclass c, jstring zone) {
    char *z = jcopy(env, zone);
    schedule(env, z);
    free(z);
}

JNIEXPORT void FN(nativeDoBandwidthTest)(JNIEnv *env, jclass c) { speed_test(env); }

JNIEXPORT jboolean FN(nativeSetSurface)(JNIEnv *env, jclass c, jobject surface, jint w, jint h) {
    g.surface = surface != NULL;
    g.width = w;
    g.height = h;
    LOG(env, "surface %s %dx%d", surface ? "set" : "cleared", w, h);
    show_first_frame(env);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(nativePlayGame)(JNIEnv *env, jclass c) {
    LOG(env, "play game %s", g.game);
    if (!g.first_frame) send_status(env, 31, "{}");
    g.play_requested = 1;
    show_first_frame(env);
    return JNI_TRUE;
}

JNIEXPORT jint FN(nativeSuspendGame)(JNIEnv *env, jclass c) {
    g.suspended = 1;
    LOG(env, "suspend game");
    return 0;
}

JNIEXPORT jint FN(nativeResumeGame)(JNIEnv *env, jclass c) {
    g.suspended = 0;
    LOG(env, "resume game");
    return 0;
}

JNIEXPORT void FN(nativeStopGame)(JNIEnv *env, jclass c, jint reason) {
    __atomic_add_fetch(&g.generation, 1, __ATOMIC_SEQ_CST);
    int was = g.active;
    g.active = g.play_requested = g.first_frame = 0;
    LOG(env, "stop game %s reason %d", g.game, reason);
    if (was) {
        char m[64];
        snprintf(m, sizeof m, "{\"reason\":%d}", reason);
        send_status(env, 36, m);
    }
}

JNIEXPORT void FN(nativeSendSwitchGameVideo)(JNIEnv *env, jclass c, jint w, jint h, jint fps) {
    LOG(env, "video switched to %dx%d@%d", w, h, fps);
}

JNIEXPORT jstring FN(nativeGetInputState)(JNIEnv *env, jclass c) {
    char m[128];
    /* the game's text field sits at the bottom centre of the picture */
    snprintf(m, sizeof m, "{\"enabled\":%s,\"ime_x\":0.5,\"ime_y_top\":1.0,\"ime_y_bot\":1.0}", g.ime ? "true" : "false");
    return (*env)->NewStringUTF(env, m);
}

JNIEXPORT jboolean FN(nativeGetIMEEnabled)(JNIEnv *env, jclass c) { return g.ime ? JNI_TRUE : JNI_FALSE; }

/* ------------------------------------------------------------------ input: written to the log */

JNIEXPORT void FN(nativeSendStartKeyboardKeyEvent)(JNIEnv *env, jclass c, jint key, jint location, jboolean down, jint modifiers) {
    LOG(env, "input keyboard key=0x%02x location=%d down=%d modifiers=%d", key, location, down, modifiers);
}

JNIEXPORT void FN(nativeSendStartMouseKeyEvent)(JNIEnv *env, jclass c, jint button, jboolean down, jint x, jint y, jboolean delayed) {
    LOG(env, "input mouse button=%d down=%d x=%d y=%d delayed=%d", button, down, x, y, delayed);
}

JNIEXPORT void FN(nativeSendStartMouseMoveEvent)(JNIEnv *env, jclass c, jint x, jint y, jboolean delayed) {
    LOG(env, "input mouse move x=%d y=%d delayed=%d", x, y, delayed);
}

JNIEXPORT void FN(nativeSendStartMouseMoveDelta)(JNIEnv *env, jclass c, jint dx, jint dy, jboolean delayed) {
    LOG(env, "input mouse delta dx=%d dy=%d delayed=%d", dx, dy, delayed);
}

JNIEXPORT void FN(nativeSendStartMouseWheelEvent)(JNIEnv *env, jclass c, jfloat y, jboolean delayed) {
    LOG(env, "input mouse wheel %.2f delayed=%d", y, delayed);
}

JNIEXPORT void FN(nativeSendStartTouchKeyEvent)(JNIEnv *env, jclass c, jint id, jboolean down, jint finger, jint direct) {
    LOG(env, "input touch id=%d down=%d finger=%d direct=%d", id, down, finger, direct);
}

JNIEXPORT void FN(nativeSendStartTouchMoveEvent)(JNIEnv *env, jclass c, jint x, jint y) {
    LOG(env, "input touch move x=%d y=%d", x, y);
}

/* text arrives as UTF-32LE code points; the log gets it as (modified) UTF-8 */
JNIEXPORT void FN(nativeSendStartInputTextMessage)(JNIEnv *env, jclass c, jbyteArray text, jint size, jboolean paste) {
    jsize n = text ? (*env)->GetArrayLength(env, text) : 0;
    unsigned char *d = malloc(n + 1);
    if (n) (*env)->GetByteArrayRegion(env, text, 0, n, (jbyte *) d);
    buf b = {0};
    b_add(&b, "");
    for (jsize i = 0; i + 3 < n && i + 3 < size; i += 4) {
        uint32_t cp = d[i] | d[i + 1] << 8 | d[i + 2] << 16 | (uint32_t) d[i + 3] << 24;
        uint32_t units[2] = {cp, 0};
        if (cp > 0xFFFF) {
            units[0] = 0xD800 + ((cp - 0x10000) >> 10);
            units[1] = 0xDC00 + ((cp - 0x10000) & 0x3FF);
        }
        for (int k = 0; k < 2 && units[k]; k++) {
            uint32_t u = units[k];
            char o[3];
            if (u < 0x80) { o[0] = (char) u; b_put(&b, o, 1); }
            else if (u < 0x800) { o[0] = (char) (0xC0 | u >> 6); o[1] = (char) (0x80 | (u & 0x3F)); b_put(&b, o, 2); }
            else { o[0] = (char) (0xE0 | u >> 12); o[1] = (char) (0x80 | ((u >> 6) & 0x3F)); o[2] = (char) (0x80 | (u & 0x3F)); b_put(&b, o, 3); }
        }
    }
    LOG(env, "input text \"%s\" paste=%d", b.p, paste);
    free(b.p);
    free(d);
}

JNIEXPORT void FN(nativeSendStartChannelData)(JNIEnv *env, jclass c, jbyteArray data, jint len) {
    LOG(env, "channel data %d bytes", len);
}

JNIEXPORT void FN(nativeEnableRemoteInputService)(JNIEnv *env, jclass c, jboolean enable) {
    LOG(env, "remote input service %s", enable ? "on" : "off");
}

JNIEXPORT void FN(nativeEnableAcceptRemoteInputEvent)(JNIEnv *env, jclass c, jboolean enable) {
    LOG(env, "accept remote input %s", enable ? "on" : "off");
}

/* ------------------------------------------------------------------ gamepads */

JNIEXPORT void FN(nativeSendStartGamepadKeyEvent)(JNIEnv *env, jclass c, jstring pad, jint button, jboolean down) {
    char *p = jcopy(env, pad);
    LOG(env, "input gamepad %s button=%d down=%d", p, button, down);
    free(p);
}

JNIEXPORT void FN(nativeSendStartGamepadAxisEvent)(JNIEnv *env, jclass c, jstring pad, jint axis, jfloat x, jfloat y) {
    char *p = jcopy(env, pad);
    LOG(env, "input gamepad %s axis=%d x=%.2f y=%.2f", p, axis, x, y);
    free(p);
}

JNIEXPORT void FN(nativeSendStartGamepadTriggerEvent)(JNIEnv *env, jclass c, jstring pad, jint side, jfloat value) {
    char *p = jcopy(env, pad);
    LOG(env, "input gamepad %s trigger=%d value=%.2f", p, side, value);
    free(p);
}

JNIEXPORT void FN(nativeSendStartGamepadDirectionEvent)(JNIEnv *env, jclass c, jstring pad, jboolean up, jboolean down, jboolean left, jboolean right) {
    char *p = jcopy(env, pad);
    LOG(env, "input gamepad %s direction up=%d down=%d left=%d right=%d", p, up, down, left, right);
    free(p);
}

JNIEXPORT void FN(nativeSetStartGamepadMaxCount)(JNIEnv *env, jclass c, jint count) {
    g.max_pads = count < MAX_PADS ? count : MAX_PADS;
}

/* connects or disconnects a pad; returns its slot, -1 when there is none */
JNIEXPORT jint FN(nativeSendStartGamepadInOutEvent)(JNIEnv *env, jclass c, jstring pad, jboolean connected, jstring name) {
    char *p = jcopy(env, pad), *nm = jcopy(env, name);
    int slot = -1, free_slot = -1;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < g.max_pads; i++) {
        if (g.pad_desc[i] && !strcmp(g.pad_desc[i], p)) slot = i;
        else if (!g.pad_desc[i] && free_slot < 0) free_slot = i;
    }
    if (connected && slot < 0 && free_slot >= 0) {
        slot = free_slot;
        g.pad_desc[slot] = strdup(p);
        g.pad_name[slot] = strdup(nm);
    } else if (!connected && slot >= 0) {
        free(g.pad_desc[slot]);
        free(g.pad_name[slot]);
        g.pad_desc[slot] = g.pad_name[slot] = NULL;
    }
    pthread_mutex_unlock(&g_lock);
    LOG(env, "input gamepad %s %s (%s) slot=%d", p, connected ? "in" : "out", nm, slot);
    free(p);
    free(nm);
    return slot;
}

JNIEXPORT jstring FN(nativeEnumerateGameController)(JNIEnv *env, jclass c) {
    buf info = {0};
    int count = 0;
    b_add(&info, "[");
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_PADS; i++) {
        if (!g.pad_desc[i]) continue;
        b_fmt(&info, "%s{\"index\":%d,\"name\":", count++ ? "," : "", i);
        b_str(&info, g.pad_name[i]);
        b_add(&info, ",\"descriptor\":");
        b_str(&info, g.pad_desc[i]);
        b_add(&info, "}");
    }
    pthread_mutex_unlock(&g_lock);
    b_add(&info, "]");
    buf b = {0};
    b_ok(&b);
    b_fmt(&b, ",\"game_controller_count\":%d,\"game_controller_local_count\":%d,\"game_controller_remote_count\":0,"
              "\"game_controller_info\":", count, count);
    b_str(&b, info.p);
    b_add(&b, "}");
    free(info.p);
    return b_return(env, &b);
}
