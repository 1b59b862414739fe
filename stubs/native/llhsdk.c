/*
 * Stand-in for the game's native library libllhsdk (the Unity game's C++ side is not rebuilt).
 * JniBridge loads it with System.loadLibrary("llhsdk"); each native callback that JniBridge
 * declares is implemented here by printing it as `native <- NAME(args)` on stdout.
 */
#include <jni.h>
#include <stdio.h>

#define FN(name) JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_##name

static void put_str(JNIEnv *env, jstring s) {
    if (s == NULL) {
        fputs("null", stdout);
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    fputs(chars, stdout);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static const char *bool_str(jboolean b) {
    return b ? "true" : "false";
}

static void login_like(JNIEnv *env, const char *name, jboolean ok, jint code, jstring msg,
                       jint loginType, jint authType, jstring openId, jstring token) {
    printf("native <- %s(%s, %d, ", name, bool_str(ok), (int) code);
    put_str(env, msg);
    printf(", %d, %d, ", (int) loginType, (int) authType);
    put_str(env, openId);
    fputs(", ", stdout);
    put_str(env, token);
    fputs(")\n", stdout);
    fflush(stdout);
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
    printf("native <- callPayFinished(%s, %d, ", bool_str(ok), (int) code);
    put_str(env, msg);
    printf(", %d, ", (int) tracker);
    put_str(env, productId);
    printf(", %d)\n", (int) payType);
    fflush(stdout);
}

static void one_str(JNIEnv *env, const char *name, jstring s) {
    printf("native <- %s(", name);
    put_str(env, s);
    fputs(")\n", stdout);
    fflush(stdout);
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
    printf("native <- callCSUnreadMsg(%d)\n", (int) num);
    fflush(stdout);
}

FN(callIdentified)(JNIEnv *env, jobject self) {
    puts("native <- callIdentified()");
    fflush(stdout);
}

FN(callFbAppInviteResult)(JNIEnv *env, jobject self, jboolean ok, jint code, jstring msg) {
    printf("native <- callFbAppInviteResult(%s, %d, ", bool_str(ok), (int) code);
    put_str(env, msg);
    fputs(")\n", stdout);
    fflush(stdout);
}

FN(callFbFriendsQueried)(JNIEnv *env, jobject self, jboolean ok, jint code, jstring msg,
                         jint count, jboolean hasNext, jstring friends) {
    printf("native <- callFbFriendsQueried(%s, %d, ", bool_str(ok), (int) code);
    put_str(env, msg);
    printf(", %d, %s, ", (int) count, bool_str(hasNext));
    put_str(env, friends);
    fputs(")\n", stdout);
    fflush(stdout);
}

FN(callQuerySkusResult)(JNIEnv *env, jobject self, jstring skus, jstring skuIds) {
    fputs("native <- callQuerySkusResult(", stdout);
    put_str(env, skus);
    fputs(", ", stdout);
    put_str(env, skuIds);
    fputs(")\n", stdout);
    fflush(stdout);
}
