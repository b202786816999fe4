/*
 * Stand-in for the app's missing native library libnative-lib.
 *
 * It returns the key of the sample question database shipped in
 * src/main/assets/postgraduate.zip (built by stubs/sample-db/gen_sample_db.py).
 * It opens that sample and nothing else: the key of the original content
 * database is not known and is not in this file.
 *
 * Java side: cn.sylatec.postgraduate.util.JniUtil
 *     static { System.loadLibrary("native-lib"); }
 *     public static native String decryptionKey();
 * The returned string is used as a 16-byte AES-128 key
 * (AesUtils.decryptAes(JniUtil.decryptionKey().getBytes(), value),
 * AES/ECB/NoPadding over Base64 text).
 *
 * Build (host JVM, e.g. for tests):
 *   gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o libnative-lib.so native-lib.c
 */
#include <jni.h>

/* 16 ASCII bytes = AES-128 key of the sample database. */
static const char SAMPLE_DB_KEY[] = "pg-sample-key-16";

JNIEXPORT jstring JNICALL
Java_cn_sylatec_postgraduate_util_JniUtil_decryptionKey(JNIEnv *env, jclass clazz)
{
    (void) clazz;
    return (*env)->NewStringUTF(env, SAMPLE_DB_KEY);
}
