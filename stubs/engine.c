/*
 * Stand-in for the game's native engine (libshooterpunch.so): implements every native method of
 * com.quanonia.application.KarismaBridge and com.meltavex.games.pay.ChargeMoneyCallBack.
 * Each call prints one line, name(arg, ...), to stdout: strings in double quotes (with \n, \r,
 * \" and \\ escaped) or null, ints, floats (%g), booleans as true/false, string arrays as
 * [elements], short arrays as short[length].
 * nativeTranslate returns its key, nativeCheckGL20Support answers false, nativeUpdateSound fills
 * the buffer with a square wave, the other natives that return answer false or an empty string.
 * The printed lines are also kept, and enginestub.EngineLog.take() hands them over and clears them,
 * so a test can read what the engine was handed.
 */
#include <jni.h>
#include <stdarg.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define KB(ret, name, ...) JNIEXPORT ret JNICALL Java_com_quanonia_application_KarismaBridge_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)
#define NOARGS(name) KB(void, name) { line(env, #name "()"); }

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *out;
static char *calls;
static size_t callsLength;

static void quoted(JNIEnv *env, jstring s)
{
	const char *c, *p;

	if (s == NULL)
	{
		fputs("null", out);
		return;
	}
	c = (*env)->GetStringUTFChars(env, s, NULL);
	fputc('"', out);
	for (p = c; p != NULL && *p; p++)
	{
		if (*p == '\n')
			fputs("\\n", out);
		else if (*p == '\r')
			fputs("\\r", out);
		else
		{
			if (*p == '"' || *p == '\\')
				fputc('\\', out);
			fputc(*p, out);
		}
	}
	fputc('"', out);
	if (c != NULL)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

/* printf-like: %d int, %f float, %b boolean, %s jstring, %a String[], %h short[]; then newline and flush */
static void line(JNIEnv *env, const char *fmt, ...)
{
	va_list ap;
	jsize i, n;
	jobject o;
	char *text;
	size_t size;

	va_start(ap, fmt);
	pthread_mutex_lock(&lock);
	out = open_memstream(&text, &size);
	for (; *fmt; fmt++)
	{
		if (*fmt != '%')
		{
			fputc(*fmt, out);
			continue;
		}
		switch (*++fmt)
		{
		case 'd': fprintf(out, "%d", va_arg(ap, int)); break;
		case 'f': fprintf(out, "%g", va_arg(ap, double)); break;
		case 'b': fputs(va_arg(ap, int) ? "true" : "false", out); break;
		case 's': quoted(env, va_arg(ap, jstring)); break;
		case 'h':
			o = va_arg(ap, jobject);
			if (o == NULL)
				fputs("null", out);
			else
				fprintf(out, "short[%d]", (int) (*env)->GetArrayLength(env, o));
			break;
		case 'a':
			o = va_arg(ap, jobject);
			if (o == NULL)
			{
				fputs("null", out);
				break;
			}
			n = (*env)->GetArrayLength(env, o);
			fputc('[', out);
			for (i = 0; i < n; i++)
			{
				jstring e = (*env)->GetObjectArrayElement(env, o, i);
				if (i > 0)
					fputs(", ", out);
				quoted(env, e);
				if (e != NULL)
					(*env)->DeleteLocalRef(env, e);
			}
			fputc(']', out);
			break;
		}
	}
	fputc('\n', out);
	fclose(out);
	fputs(text, stdout);
	fflush(stdout);
	calls = realloc(calls, callsLength + size + 1);
	memcpy(calls + callsLength, text, size + 1);
	callsLength += size;
	free(text);
	pthread_mutex_unlock(&lock);
	va_end(ap);
}

KB(void, nativeInit, jobjectArray str) { line(env, "nativeInit(%a)", str); }
KB(void, nativeResize, jint w, jint h) { line(env, "nativeResize(%d, %d)", w, h); }
NOARGS(nativeOnBackPressed)
NOARGS(nativeOnBackReleased)
NOARGS(nativeDestroyContext)
NOARGS(nativeCreateContext)
NOARGS(nativeRender)
KB(void, nativeAccelerationEvent, jfloat p1, jfloat p2, jfloat p3) { line(env, "nativeAccelerationEvent(%f, %f, %f)", p1, p2, p3); }
KB(void, nativeSendFocusEvent, jint iHasFocus) { line(env, "nativeSendFocusEvent(%d)", iHasFocus); }
KB(void, nativeOnTouchEvent, jint iActionID, jfloat p1, jfloat p2, jint iPointer) { line(env, "nativeOnTouchEvent(%d, %f, %f, %d)", iActionID, p1, p2, iPointer); }
KB(void, nativeSendKeyEvent, jint iActionID, jint iKeyCode) { line(env, "nativeSendKeyEvent(%d, %d)", iActionID, iKeyCode); }
KB(void, nativeSetKeyboardVisible, jint visible) { line(env, "nativeSetKeyboardVisible(%d)", visible); }

/* no GL ES 2.0 on this host */
KB(jboolean, nativeCheckGL20Support)
{
	line(env, "nativeCheckGL20Support()");
	return JNI_FALSE;
}

/* fills the first length samples with a square wave of amplitude 4096 and a period of 100 samples */
KB(void, nativeUpdateSound, jshortArray samples, jint length)
{
	static unsigned int phase;
	jshort *s;
	jsize i, n;

	line(env, "nativeUpdateSound(%h, %d)", samples, length);
	if (samples == NULL)
		return;
	n = (*env)->GetArrayLength(env, samples);
	if (length < n)
		n = length;
	if (n <= 0)
		return;
	s = (*env)->GetShortArrayElements(env, samples, NULL);
	for (i = 0; i < n; i++, phase = (phase + 1) % 100)
		s[i] = phase < 50 ? 4096 : -4096;
	(*env)->ReleaseShortArrayElements(env, samples, s, 0);
}

KB(void, nativeSendInAppProduct, jstring itemId, jstring itemType, jstring status, jstring purchaseToken, jstring security)
{
	line(env, "nativeSendInAppProduct(%s, %s, %s, %s, %s)", itemId, itemType, status, purchaseToken, security);
}
KB(void, nativeInappVerification, jint purchaseErrorCode, jstring data) { line(env, "nativeInappVerification(%d, %s)", purchaseErrorCode, data); }

KB(jstring, nativeGetWorkingFolder)
{
	line(env, "nativeGetWorkingFolder()");
	return (*env)->NewStringUTF(env, "");
}

NOARGS(nativeActionWhenLoaded)
NOARGS(nativeCallRandomFunction)

/* false: WebManagerClass then reloads the page it was showing */
KB(jboolean, nativeShouldOverrideUrlLoading, jstring iURL)
{
	line(env, "nativeShouldOverrideUrlLoading(%s)", iURL);
	return JNI_FALSE;
}

KB(void, nativeSendCachedFiles, jstring iURL) { line(env, "nativeSendCachedFiles(%s)", iURL); }
KB(void, nativeSendPushNotification, jstring payload) { line(env, "nativeSendPushNotification(%s)", payload); }
NOARGS(nativeInitKarisma)
NOARGS(nativeVideoClosed)
KB(void, nativeFacebookApp, jint type, jstring value) { line(env, "nativeFacebookApp(%d, %s)", type, value); }
NOARGS(nativeSendWebViewClosed)
KB(void, nativeSendLogParams, jboolean value) { line(env, "nativeSendLogParams(%b)", value); }
KB(void, nativeFacebookPictureDownloaded, jstring path) { line(env, "nativeFacebookPictureDownloaded(%s)", path); }
NOARGS(nativeFacebookNoMoreFriendsToAddResult)
KB(void, nativeFindAllFacebookFriendsResult, jstring id, jstring name, jint authorised) { line(env, "nativeFindAllFacebookFriendsResult(%s, %s, %d)", id, name, authorised); }
KB(void, nativeLogIntoFacebookResult, jint result) { line(env, "nativeLogIntoFacebookResult(%d)", result); }
KB(void, nativeLogOutFromFacebookResult, jint result) { line(env, "nativeLogOutFromFacebookResult(%d)", result); }
KB(void, nativePublishFacebookStoryToResult, jint result) { line(env, "nativePublishFacebookStoryToResult(%d)", result); }
NOARGS(nativeOnDestroy)
KB(void, nativeSendPublishFacebookStoryResult, jint result) { line(env, "nativeSendPublishFacebookStoryResult(%d)", result); }
KB(void, nativeSendFacebookInvitationsResult, jint result) { line(env, "nativeSendFacebookInvitationsResult(%d)", result); }
KB(void, nativeOnJoystickEvent, jfloat xAxis, jfloat yAxis, jint keyCode, jstring state) { line(env, "nativeOnJoystickEvent(%f, %f, %d, %s)", xAxis, yAxis, keyCode, state); }

/* no translations: the key comes back as a new string */
KB(jstring, nativeTranslate, jstring path)
{
	const char *c;
	jstring r;

	line(env, "nativeTranslate(%s)", path);
	if (path == NULL)
		return NULL;
	c = (*env)->GetStringUTFChars(env, path, NULL);
	r = (*env)->NewStringUTF(env, c);
	(*env)->ReleaseStringUTFChars(env, path, c);
	return r;
}

KB(void, nativeGMReceiver, jstring html) { line(env, "nativeGMReceiver(%s)", html); }
NOARGS(nativeInterrupt)
KB(void, InAppLoginComplete, jint iLoginStatus, jstring iUserID) { line(env, "InAppLoginComplete(%d, %s)", iLoginStatus, iUserID); }
KB(void, GuestRegistComplete, jint result, jstring extra) { line(env, "GuestRegistComplete(%d, %s)", result, extra); }

JNIEXPORT void JNICALL Java_com_meltavex_games_pay_ChargeMoneyCallBack_chargeMoneyDone(JNIEnv *env, jclass cls, jstring callbackPar, jint result)
{
	line(env, "chargeMoneyDone(%s, %d)", callbackPar, result);
}

/* the lines printed since the last take, then forgets them */
JNIEXPORT jstring JNICALL Java_enginestub_EngineLog_take(JNIEnv *env, jclass cls)
{
	jstring r;

	pthread_mutex_lock(&lock);
	r = (*env)->NewStringUTF(env, calls != NULL ? calls : "");
	callsLength = 0;
	if (calls != NULL)
		calls[0] = 0;
	pthread_mutex_unlock(&lock);
	return r;
}
