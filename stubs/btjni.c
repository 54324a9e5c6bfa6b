/*
 * STAND-IN for the vendor's native library btjni (its secure card-decoding client), which can't
 * be had. It holds only the natives that BluetoothReader calls, each written from its caller:
 * plain TCP to the card-decoding server and the reader's own Bluetooth callbacks. It decodes
 * nothing and sends no usage record.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define FN(name) Java_solsatec_bluetooth_YSBluetoothCardReader_BluetoothReader_##name
#define TIMEOUT_MS 2000
#define ANSWER_LEN 3000

/* Connects to host:port within TIMEOUT_MS; the descriptor, or -1. */
static int tcp_connect(JNIEnv *env, jstring host, jint port)
{
	struct addrinfo hints, *res, *ai;
	char service[16];
	const char *name;
	int fd = -1, rc;

	if (host == NULL)
		return -1;
	name = (*env)->GetStringUTFChars(env, host, NULL);
	if (name == NULL)
		return -1;
	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof service, "%d", (int)port);
	rc = getaddrinfo(name, service, &hints, &res);
	(*env)->ReleaseStringUTFChars(env, host, name);
	if (rc != 0)
		return -1;
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		int flags, err = 0;
		socklen_t len = sizeof err;
		struct pollfd p;

		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0)
			continue;
		flags = fcntl(fd, F_GETFL);
		fcntl(fd, F_SETFL, flags | O_NONBLOCK);
		rc = connect(fd, ai->ai_addr, ai->ai_addrlen);
		if (rc < 0 && errno == EINPROGRESS) {
			p.fd = fd;
			p.events = POLLOUT;
			rc = poll(&p, 1, TIMEOUT_MS) == 1
				&& getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0 ? 0 : -1;
		}
		if (rc == 0) {
			fcntl(fd, F_SETFL, flags);
			break;
		}
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

/* 0 when the server can't be reached; else the server's status byte: 0 gives the descriptor. */
JNIEXPORT jint JNICALL FN(BTcallJNIBeginconnectprocess)(JNIEnv *env, jobject self, jstring host, jint port)
{
	struct timeval tv = { TIMEOUT_MS / 1000, 0 };
	signed char status;
	int fd = tcp_connect(env, host, port);

	if (fd < 0)
		return 0;
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
	if (recv(fd, &status, 1, 0) != 1) {
		close(fd);
		return 0;
	}
	if (status == 0)
		return fd;
	close(fd);
	return status;
}

JNIEXPORT jint JNICALL FN(BTcallJNIserviceprocess)(JNIEnv *env, jobject self, jstring host, jint port)
{
	int fd = tcp_connect(env, host, port);

	return fd < 0 ? 0 : fd;
}

JNIEXPORT jint JNICALL FN(BTcallJNIconnectprocess)(JNIEnv *env, jobject self, jstring host, jint port,
		jbyteArray msg, jstring path, jstring deviceid1, jstring deviceid2)
{
	int fd = tcp_connect(env, host, port);

	if (fd < 0)
		return -1000;
	close(fd);
	return 1;
}

JNIEXPORT jint JNICALL FN(callCDROut)(JNIEnv *env, jobject self, jstring host, jint port,
		jstring deviceid1, jstring deviceid2)
{
	return 0;
}

/* Calls one of the reader's byte[] callbacks; a Java exception counts as no answer. */
static jbyteArray callback(JNIEnv *env, jobject self, const char *name, jbyteArray arg)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "([B)[B");
	jbyteArray answer = m == NULL ? NULL : (*env)->CallObjectMethod(env, self, m, arg);

	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return answer;
}

JNIEXPORT jbyteArray JNICALL FN(BTPROfirstprocess)(JNIEnv *env, jobject self, jstring host, jint port,
		jbyteArray msg, jstring path, jint sid, jint serialport, jstring deviceid, jstring apptype,
		jstring appflag, jstring appkey, jstring pagen1, jstring pagen2, jstring pagen3)
{
	/* the reader's request for the card's text and photo */
	static const jbyte request[] = { (jbyte)0xAA, (jbyte)0xAA, (jbyte)0xAA, (jbyte)0x96, 0x69,
		0x00, 0x03, 0x30, 0x01, 0x32 };
	jbyteArray out = (*env)->NewByteArray(env, sizeof request);
	jbyteArray answer, result;
	jfieldID sockid;
	jint fd;

	(*env)->SetByteArrayRegion(env, out, 0, sizeof request, request);
	callback(env, self, "BTcallbacksoWrite", out);
	answer = callback(env, self, "BTcallbacksoRead", msg);

	result = (*env)->NewByteArray(env, ANSWER_LEN);
	if (answer != NULL) {
		jsize len = (*env)->GetArrayLength(env, answer);
		jbyte *bytes = (*env)->GetByteArrayElements(env, answer, NULL);

		(*env)->SetByteArrayRegion(env, result, 0, len < ANSWER_LEN ? len : ANSWER_LEN, bytes);
		(*env)->ReleaseByteArrayElements(env, answer, bytes, JNI_ABORT);
	}
	sockid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "sockid", "I");
	fd = sockid == NULL ? 0 : (*env)->GetIntField(env, self, sockid);
	if (fd > 0)
		close(fd);
	return result;
}

/* The secure read runs through the reader's own readCardnew(). */
JNIEXPORT jint JNICALL FN(BTcallJNIBeginSSLprocess)(JNIEnv *env, jobject self, jstring host, jint port)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "readCardnew", "()V");

	if (m != NULL)
		(*env)->CallVoidMethod(env, self, m);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	return 1;
}
