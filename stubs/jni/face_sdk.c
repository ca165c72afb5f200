/*
 * Stand-in for the face SDK (libJY_FaceSDK.so and libJYJni.so), which can't be had here. Built
 * under both names, it gives ZenbeRiaMain's four natives: YmrInin prepares; Facedetection keeps a
 * copy of the RGB picture and counts a face when skin-coloured pixels (a plain RGB rule) make up a
 * tenth of it or more; Cosmetology returns the kept picture, smoothed by mfle and whitened by
 * level (the eye, mouth and nose reshaping is not rebuilt); free drops the kept picture.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static unsigned char *kept = NULL;
static int kept_w = 0, kept_h = 0;

static void drop(void) {
	free(kept);
	kept = NULL;
	kept_w = kept_h = 0;
}

static int is_skin(const unsigned char *p) {
	int r = p[0], g = p[1], b = p[2];
	int max = r > g ? (r > b ? r : b) : (g > b ? g : b);
	int min = r < g ? (r < b ? r : b) : (g < b ? g : b);
	return r > 95 && g > 40 && b > 20 && max - min > 15 && abs(r - g) > 15 && r > g && r > b;
}

static double clamp01(double v) {
	return v < 0 ? 0 : (v > 1 ? 1 : v);
}

JNIEXPORT void JNICALL Java_com_gallenia_ZenbeRiaMain_YmrInin(JNIEnv *env, jobject self) {
	drop();
}

JNIEXPORT jint JNICALL Java_com_gallenia_ZenbeRiaMain_Facedetection(JNIEnv *env, jobject self,
		jbyteArray pixlst, jint w, jint h, jint d) {
	long n = (long) w * h, skin = 0, i;
	if (w <= 0 || h <= 0 || (*env)->GetArrayLength(env, pixlst) < n * 3)
		return 0;
	drop();
	kept = malloc(n * 3);
	(*env)->GetByteArrayRegion(env, pixlst, 0, n * 3, (jbyte *) kept);
	kept_w = w;
	kept_h = h;
	for (i = 0; i < n; i++)
		skin += is_skin(kept + i * 3);
	return skin * 10 >= n ? 1 : 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_gallenia_ZenbeRiaMain_Cosmetology(JNIEnv *env, jobject self,
		jdouble lefteyeMultiple, jdouble righteyeMultiple, jdouble mouthMultiple, jdouble fre,
		jdouble mfle, jdouble level, jdouble Contrast, jdouble V1) {
	long n = (long) kept_w * kept_h;
	double smooth = clamp01(mfle / 2), white = clamp01(level / 20);
	unsigned char *out;
	jbyteArray result;
	int x, y, c, dx, dy;
	if (kept == NULL)
		return NULL;
	out = malloc(n * 3);
	for (y = 0; y < kept_h; y++)
		for (x = 0; x < kept_w; x++)
			for (c = 0; c < 3; c++) {
				/* 3x3 mean of the neighbours inside the picture, mixed in by mfle */
				int sum = 0, count = 0;
				double v;
				for (dy = -1; dy <= 1; dy++)
					for (dx = -1; dx <= 1; dx++) {
						int nx = x + dx, ny = y + dy;
						if (nx < 0 || ny < 0 || nx >= kept_w || ny >= kept_h)
							continue;
						sum += kept[((long) ny * kept_w + nx) * 3 + c];
						count++;
					}
				v = kept[((long) y * kept_w + x) * 3 + c];
				v = v + ((double) sum / count - v) * smooth;
				/* whitening moves each channel towards white */
				v = v + (255 - v) * white;
				out[((long) y * kept_w + x) * 3 + c] = (unsigned char) (v + 0.5);
			}
	result = (*env)->NewByteArray(env, n * 3);
	(*env)->SetByteArrayRegion(env, result, 0, n * 3, (jbyte *) out);
	free(out);
	return result;
}

JNIEXPORT void JNICALL Java_com_gallenia_ZenbeRiaMain_free(JNIEnv *env, jobject self) {
	drop();
}
