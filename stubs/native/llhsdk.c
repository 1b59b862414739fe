/*
 * Stand-in for the game's native library libllhsdk (the Unity game's C++ side is not rebuilt).
 * JniBridge loads it with System.loadLibrary("llhsdk"); each native callback that JniBridge
 * declares is implemented here by printing it as `native <- NAME(args)` on stdout, through
 * java.lang.System.out (so the lines keep their order with the runner's own, and a test can read them).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(name) JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_##name

typedef struct {
    char text[16384];
    size_t len;
    int args;
} Line;

static void add(Line *l, const char *s) {
    snprintf(l->text + l->len, sizeof l->text - l->len, "%s", s);
    l->len += strlen(l->text + l->len);
}

/* one argument of the call, after a ", " from the one before */
static void arg(Line *l, const char *s) {
    if (l->args++ > 0) {
        add(l, ", ");
    }
    add(l, s);
}

static void add_int(Line *l, jint i) {
    char buf[16];
    snprintf(buf, sizeof buf, "%d", (int) i);
    arg(l, buf);
}

static void add_bool(Line *l, jboolean b) {
    arg(l, b ? "true" : "false");
}

static void add_str(JNIEnv *env, Line *l, jstring s) {
    if (s == NULL) {
        arg(l, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    arg(l, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void begin(Line *l, const char *name) {
    l->len = 0;
    l->args = 0;
    l->text[0] = 0;
    add(l, "native <- ");
    add(l, name);
    add(l, "(");
}

static void emit(JNIEnv *env, Line *l) {
    add(l, ")");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, l->text));
}

static void login_like(JNIEnv *env, const char *name, jboolean ok, jint code, jstring msg,
                       jint loginType, jint authType, jstring openId, jstring token) {
    Line l;
    begin(&l, name);
    add_bool(&l, ok);
    add_int(&l, code);
    add_str(env, &l, msg);
    add_int(&l, loginType);
    add_int(&l, authType);
    add_str(env, &l, openId);
    add_str(env, &l, token);
    emit(env, &l);
}

FN(callLoginFinished)(JNIEnv *env, jobject self, jboolean ok, jint code, jstring msg,
                      jint loginType, jint authType, jstring openId, jstring token) {
    login_like(env, "callLoginFinished", ok, code, msg, loginType, authType, openId, token);
}

FN(callBindFinished)(JNIEnv *env, jobject self, jboolean ok, jint code, jstring msg,
                     jint loginType, jint authType, jstring openId, jstring token) {
    login_like(env, "callBindFinished", ok, code, msg, loginType, authType, openId, token);
}

FN(callSwitchFinished)(JNIEnv *env, jobject self, jboolean ok, jint code, jstring msg,
                       jint loginType, jint authType, jstring openId, jstring token) {
    login_like(env, "callSwitchFinished", ok, code, msg, loginType, authType, openId, token);
}

FN(callPayFinished)(JNIEnv *env, jobject self, jboolean ok, jint code, jstring msg,
                    jint tracker, jstring productId, jint payType) {
    Line l;
    begin(&l, "callPayFinished");
    add_bool(&l, ok);
    add_int(&l, code);
    add_str(env, &l, msg);
    add_int(&l, tracker);
    add_str(env, &l, productId);
    add_int(&l, payType);
    emit(env, &l);
}

static void one_str(JNIEnv *env, const char *name, jstring s) {
    Line l;
    begin(&l, name);
    add_str(env, &l, s);
    emit(env, &l);
}

FN(callRegionResult)(JNIEnv *env, jobject self, jstring region) {
    one_str(env, "callRegionResult", region);
}

FN(callLauchUrlUpdated)(JNIEnv *env, jobject self, jstring url) {
    one_str(env, "callLauchUrlUpdated", url);
}

FN(callGoogleAidReceived)(JNIEnv *env, jobject self, jstring gaid) {
    one_str(env, "callGoogleAidReceived", gaid);
}

FN(callCSUnreadMsg)(JNIEnv *env, jobject self, jint num) {
    Line l;
    begin(&l, "callCSUnreadMsg");
    add_int(&l, num);
    emit(env, &l);
}

FN(callIdentified)(JNIEnv *env, jobject self) {
    Line l;
    begin(&l, "callIdentified");
    emit(env, &l);
}

FN(callFbAppInviteResult)(JNIEnv *env, jobject self, jboolean ok, jint code, jstring msg) {
    Line l;
    begin(&l, "callFbAppInviteResult");
    add_bool(&l, ok);
    add_int(&l, code);
    add_str(env, &l, msg);
    emit(env, &l);
}

FN(callFbFriendsQueried)(JNIEnv *env, jobject self, jboolean ok, jint code, jstring msg,
                         jint count, jboolean hasNext, jstring friends) {
    Line l;
    begin(&l, "callFbFriendsQueried");
    add_bool(&l, ok);
    add_int(&l, code);
    add_str(env, &l, msg);
    add_int(&l, count);
    add_bool(&l, hasNext);
    add_str(env, &l, friends);
    emit(env, &l);
}

FN(callQuerySkusResult)(JNIEnv *env, jobject self, jstring skus, jstring skuIds) {
    Line l;
    begin(&l, "callQuerySkusResult");
    add_str(env, &l, skus);
    add_str(env, &l, skuIds);
    emit(env, &l);
}
