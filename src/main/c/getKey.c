/*
 * Native side of com.eldalia.util.Utils (library "getKey"): the API key setting and the
 * Flickr link builders that the app calls.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

/* Formats the UTF strings of the n Java arguments with fmt into a new Java string. */
static jstring format(JNIEnv *env, const char *fmt, int n, ...)
{
    const char *s[6] = {0};
    jstring j[6] = {0};
    jstring result = NULL;
    va_list ap;
    int i;

    va_start(ap, n);
    for (i = 0; i < n; i++) {
        j[i] = va_arg(ap, jstring);
        s[i] = j[i] ? (*env)->GetStringUTFChars(env, j[i], NULL) : NULL;
        if (j[i] && !s[i])
            goto out;
    }
    {
        const char *a[6];
        int len;
        char *buf;

        for (i = 0; i < 6; i++)
            a[i] = s[i] ? s[i] : "";
        len = snprintf(NULL, 0, fmt, a[0], a[1], a[2], a[3], a[4], a[5]);
        buf = malloc(len + 1);
        if (buf) {
            snprintf(buf, len + 1, fmt, a[0], a[1], a[2], a[3], a[4], a[5]);
            result = (*env)->NewStringUTF(env, buf);
            free(buf);
        }
    }
out:
    va_end(ap);
    for (i = 0; i < n; i++)
        if (s[i])
            (*env)->ReleaseStringUTFChars(env, j[i], s[i]);
    return result;
}

/* The key comes from the environment variable FLICKR_API_KEY; empty when it is unset. */
JNIEXPORT jstring JNICALL
Java_com_eldalia_util_Utils_getProtection(JNIEnv *env, jclass cls)
{
    const char *key = getenv("FLICKR_API_KEY");
    return (*env)->NewStringUTF(env, key ? key : "");
}

JNIEXPORT jstring JNICALL
Java_com_eldalia_util_Utils_getLinkPhotosPerPage(JNIEnv *env, jclass cls, jstring url,
        jstring apiKey, jstring perpage, jstring user, jstring sort, jstring page)
{
    return format(env, "%s?method=flickr.photos.search&api_key=%s&user_id=%s&sort=%s"
            "&per_page=%s&page=%s&format=json&nojsoncallback=1",
            6, url, apiKey, user, sort, perpage, page);
}

JNIEXPORT jstring JNICALL
Java_com_eldalia_util_Utils_getLinkThumbMain(JNIEnv *env, jclass cls, jstring url,
        jstring server, jstring id, jstring secret)
{
    return format(env, "%s/%s/%s_%s_z.jpg", 4, url, server, id, secret);
}

JNIEXPORT jstring JNICALL
Java_com_eldalia_util_Utils_getLinkThumbDetail(JNIEnv *env, jclass cls, jstring url,
        jstring server, jstring id, jstring secret)
{
    return format(env, "%s/%s/%s_%s_b.jpg", 4, url, server, id, secret);
}
