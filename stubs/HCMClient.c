/*
 * Stand-in for the device's HCMClient library (HCMClient.dll), built as libHCMClient.dll.so, the
 * name JNA looks for on Linux. It plays a plain device: it keeps the client's state and computes
 * from its input. While the client is not initialized (before HCMC_Initialize, after
 * HCMC_Terminate) every other call fails.
 *
 * A device is what raises events, so the DEV_ functions at the end play the device: each delivers
 * its event to the registered callback from a native thread of its own, once HCMC_StartEvent has
 * been called, and returns 1 when it did, 0 when nothing could receive it.
 *
 * Strings arrive as wchar_t (the Java side's W32APITypeMapper.UNICODE).
 */
#include <ctype.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <wchar.h>

#include <stb_image.h>
#include <stb_image_resize.h>
#include <stb_image_write.h>
#include <webp/decode.h>
#include <webp/encode.h>

/* The layout of IHCMPowerManagementNative.BatteryInfo_t and BatteriesInfo_t. */
typedef struct {
	int bPresent;
	int iLevel;
	int iLife;
	signed char bCharging;
	double dTemp;
	signed char bExtractible;
	char tcSN[32];
	double voltage;
	double rate;
	int slotIdx;
} BatteryInfo;

typedef struct {
	BatteryInfo rBatteryEquivalent;
	BatteryInfo rBattery1;
	BatteryInfo rBattery2;
} BatteriesInfo;

typedef void (*callback)(void);

enum { ERR_NOT_INITIALIZED = 1, ERR_BAD_DRIVE = 2 };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static int initialized, started;
static callback usb_cb[2], key_cb, power_type_cb, battery_cb;
static int power_save_mode, backlight = 100, touch_enabled = 1;

static struct {
	int initialized, shown, pid;
	char *path, *name;
} toggle;

static struct {
	int running, stop;
	pthread_t thread;
	FILE *file;
	int period;
} probe;

/* A wide string as UTF-8, in memory the caller frees. */
static char *utf8(const wchar_t *w)
{
	char *s = malloc(wcslen(w) * 4 + 1), *p = s;
	for (; *w; w++) {
		unsigned long c = (unsigned long)*w;
		if (c >= 0xD800 && c < 0xDC00 && w[1] >= 0xDC00 && w[1] < 0xE000)
			c = 0x10000 + ((c - 0xD800) << 10) + ((unsigned long)*++w - 0xDC00);
		if (c < 0x80) {
			*p++ = (char)c;
		} else if (c < 0x800) {
			*p++ = (char)(0xC0 | c >> 6);
			*p++ = (char)(0x80 | (c & 0x3F));
		} else if (c < 0x10000) {
			*p++ = (char)(0xE0 | c >> 12);
			*p++ = (char)(0x80 | (c >> 6 & 0x3F));
			*p++ = (char)(0x80 | (c & 0x3F));
		} else {
			*p++ = (char)(0xF0 | c >> 18);
			*p++ = (char)(0x80 | (c >> 12 & 0x3F));
			*p++ = (char)(0x80 | (c >> 6 & 0x3F));
			*p++ = (char)(0x80 | (c & 0x3F));
		}
	}
	*p = 0;
	return s;
}

/* The time ms milliseconds from now, for pthread_cond_timedwait. */
static struct timespec deadline(int ms)
{
	struct timespec until;
	clock_gettime(CLOCK_REALTIME, &until);
	until.tv_sec += ms / 1000;
	until.tv_nsec += (long)(ms % 1000) * 1000000;
	if (until.tv_nsec >= 1000000000) {
		until.tv_sec++;
		until.tv_nsec -= 1000000000;
	}
	return until;
}

static int is_initialized(void)
{
	pthread_mutex_lock(&lock);
	int result = initialized;
	pthread_mutex_unlock(&lock);
	return result;
}

/* Keeps cb in *slot while the client is initialized: 1, or 0 when it is not. */
static signed char keep_callback(callback *slot, callback cb)
{
	pthread_mutex_lock(&lock);
	int result = initialized;
	if (result)
		*slot = cb;
	pthread_mutex_unlock(&lock);
	return (signed char)result;
}

/* ---- Client ---- */

int HCMC_Initialize(void)
{
	pthread_mutex_lock(&lock);
	/* One client a process: a second initialization before HCMC_Terminate fails. */
	int result = !initialized;
	initialized = 1;
	pthread_mutex_unlock(&lock);
	return result;
}

int HCMC_StartEvent(void)
{
	pthread_mutex_lock(&lock);
	started = initialized;
	pthread_mutex_unlock(&lock);
	return started;
}

signed char HCMC_StopProbeMonitoring(void);
void HCMC_TerminateToggleApp(void);

int HCMC_Terminate(void)
{
	HCMC_StopProbeMonitoring();
	HCMC_TerminateToggleApp();
	pthread_mutex_lock(&lock);
	int result = initialized;
	initialized = started = 0;
	usb_cb[0] = usb_cb[1] = key_cb = power_type_cb = battery_cb = NULL;
	pthread_mutex_unlock(&lock);
	return result;
}

/* ---- Events ---- */

signed char HCMC_RegisterUSBEvent(int event, callback cb)
{
	if (event < 0 || event > 1 || cb == NULL)
		return 0;
	return keep_callback(&usb_cb[event], cb);
}

void HCMC_UnregisterUSBEvent(int event)
{
	if (event >= 0 && event <= 1)
		keep_callback(&usb_cb[event], NULL);
}

/* NULL removes the callback. */
signed char HCMC_SetFrontPanelEvent(callback cb)
{
	return keep_callback(&key_cb, cb);
}

signed char HCMC_RegisterPowerTypeChanged(callback cb)
{
	return keep_callback(&power_type_cb, cb);
}

void HCMC_UnregisterPowerTypeChanged(void)
{
	keep_callback(&power_type_cb, NULL);
}

signed char HCMC_RegisterBatteryLevelChanged(callback cb)
{
	return keep_callback(&battery_cb, cb);
}

void HCMC_UnregisterBatteryLevelChanged(void)
{
	keep_callback(&battery_cb, NULL);
}

/* ---- Power save mode ---- */

signed char HCMC_SetPowerSaveMode(int psm)
{
	if (psm < 0 || psm > 2 || !is_initialized())
		return 0;
	power_save_mode = psm;
	return 1;
}

signed char HCMC_GetPowerSaveMode(int *psm)
{
	if (!is_initialized())
		return 0;
	*psm = power_save_mode;
	return 1;
}

/* ---- Screen ---- */

signed char HCMC_SetScreenBacklightLevel(int level)
{
	if (level < 0 || level > 100 || !is_initialized())
		return 0;
	backlight = level;
	return 1;
}

signed char HCMC_GetScreenBacklightLevel(int *level)
{
	if (!is_initialized())
		return 0;
	*level = backlight;
	return 1;
}

signed char HCMC_TouchScreen_Enable(int enable)
{
	if (!is_initialized())
		return 0;
	touch_enabled = enable != 0;
	return 1;
}

signed char HCMC_TouchScreen_IsEnabled(int *enabled)
{
	if (!is_initialized())
		return 0;
	*enabled = touch_enabled;
	return 1;
}

signed char HCMC_TouchScreen_DoCalibration(void)
{
	return (signed char)is_initialized();
}

signed char HCMC_TouchScreen_DoClearCalibration(void)
{
	return (signed char)is_initialized();
}

/* ---- File system ---- */

/* Linux has no drive letters: those of removable drives are listed in HCM_REMOVABLE_DRIVES. */
signed char HCMC_IsRemovableDrive(const wchar_t *drive, int *isRemovable)
{
	if (!is_initialized())
		return ERR_NOT_INITIALIZED;
	if (drive == NULL || wcslen(drive) != 2 || drive[1] != L':' || drive[0] > 127 || !isalpha(drive[0]))
		return ERR_BAD_DRIVE;
	const char *removable = getenv("HCM_REMOVABLE_DRIVES");
	*isRemovable = removable != NULL && strchr(removable, toupper(drive[0])) != NULL;
	return 0;
}

/* ---- Toggle app ---- */

signed char HCMC_InitializeToggleApp(int pid, const wchar_t *path, const wchar_t *name)
{
	if (path == NULL || name == NULL || !is_initialized())
		return 0;
	HCMC_TerminateToggleApp();
	pthread_mutex_lock(&lock);
	toggle.pid = pid;
	toggle.path = utf8(path);
	toggle.name = utf8(name);
	toggle.initialized = toggle.shown = 1;
	pthread_mutex_unlock(&lock);
	return 1;
}

int HCMC_ToggleApp(void)
{
	pthread_mutex_lock(&lock);
	int result = toggle.initialized;
	if (result) {
		toggle.shown = !toggle.shown;
		fprintf(stderr, "HCMClient stand-in: %s %s (%s, pid %d)\n", toggle.shown ? "shows" : "hides",
			toggle.name, toggle.path, toggle.pid);
	}
	pthread_mutex_unlock(&lock);
	return result;
}

void HCMC_TerminateToggleApp(void)
{
	pthread_mutex_lock(&lock);
	free(toggle.path);
	free(toggle.name);
	memset(&toggle, 0, sizeof toggle);
	pthread_mutex_unlock(&lock);
}

/* ---- Debug: figures of this machine ---- */

static int read_cpu(unsigned long long *busy, unsigned long long *total)
{
	unsigned long long v[8] = {0};
	FILE *f = fopen("/proc/stat", "r");
	if (f == NULL)
		return 0;
	int n = fscanf(f, "cpu %llu %llu %llu %llu %llu %llu %llu %llu",
		&v[0], &v[1], &v[2], &v[3], &v[4], &v[5], &v[6], &v[7]);
	fclose(f);
	*total = 0;
	for (int i = 0; i < 8; i++)
		*total += v[i];
	*busy = *total - v[3] - v[4]; /* less idle and iowait */
	return n >= 4;
}

/* Percent of the CPU time that was busy over the next 100 ms. */
static double cpu_load(void)
{
	unsigned long long busy1, total1, busy2, total2;
	struct timespec pause = {0, 100000000};
	if (!read_cpu(&busy1, &total1))
		return 0;
	nanosleep(&pause, NULL);
	if (!read_cpu(&busy2, &total2) || total2 == total1)
		return 0;
	return 100.0 * (double)(busy2 - busy1) / (double)(total2 - total1);
}

/* A /proc/meminfo figure, in bytes. */
static long long meminfo(const char *key)
{
	char line[256];
	long long kb = 0;
	size_t len = strlen(key);
	FILE *f = fopen("/proc/meminfo", "r");
	if (f == NULL)
		return 0;
	while (fgets(line, sizeof line, f))
		if (strncmp(line, key, len) == 0 && line[len] == ':')
			sscanf(line + len + 1, "%lld", &kb);
	fclose(f);
	return kb * 1024;
}

double HCMC_GetCPULoad(void)
{
	return is_initialized() ? cpu_load() : 0;
}

long long HCMC_GetAvailablePhysicalMemorySize(void)
{
	return is_initialized() ? meminfo("MemAvailable") : 0;
}

/* What can still be committed: free memory and free swap. */
long long HCMC_GetAvailablePagingFileSize(void)
{
	return is_initialized() ? meminfo("MemAvailable") + meminfo("SwapFree") : 0;
}

static void *probe_loop(void *unused)
{
	(void)unused;
	pthread_mutex_lock(&lock);
	while (!probe.stop) {
		pthread_mutex_unlock(&lock);
		fprintf(probe.file, "%ld cpu=%.1f%% memory=%lld paging=%lld\n", (long)time(NULL), cpu_load(),
			meminfo("MemAvailable"), meminfo("MemAvailable") + meminfo("SwapFree"));
		fflush(probe.file);
		struct timespec until = deadline(probe.period);
		pthread_mutex_lock(&lock);
		while (!probe.stop && pthread_cond_timedwait(&changed, &lock, &until) == 0)
			;
	}
	pthread_mutex_unlock(&lock);
	return NULL;
}

/* Appends a line of this machine's figures to file every period milliseconds. */
signed char HCMC_StartProbeMonitoring(const wchar_t *file, int period)
{
	if (file == NULL || period <= 0)
		return 0;
	char *path = utf8(file);
	pthread_mutex_lock(&lock);
	int result = initialized && !probe.running && (probe.file = fopen(path, "a")) != NULL;
	if (result) {
		probe.running = 1;
		probe.stop = 0;
		probe.period = period;
		pthread_create(&probe.thread, NULL, probe_loop, NULL);
	}
	pthread_mutex_unlock(&lock);
	free(path);
	return (signed char)result;
}

signed char HCMC_StopProbeMonitoring(void)
{
	pthread_mutex_lock(&lock);
	int result = probe.running;
	probe.stop = 1;
	probe.running = 0;
	pthread_cond_broadcast(&changed);
	pthread_mutex_unlock(&lock);
	if (result) {
		pthread_join(probe.thread, NULL);
		fclose(probe.file);
	}
	return (signed char)result;
}

void HCMC_GenerateNativeCrash(void)
{
	volatile int *nowhere = NULL;
	*nowhere = 1;
}

/* ---- Image resize ---- */

typedef struct {
	char *src, *dst;
	int width, height, keepRatio;
	int status; /* 0 running, 1 done, -1 failed */
	int refs;   /* the worker and the handle's owner */
} ResizeTask;

static unsigned char *load_rgba(const char *path, int *w, int *h)
{
	int channels;
	unsigned char *pixels = stbi_load(path, w, h, &channels, 4);
	if (pixels != NULL)
		return pixels;
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return NULL;
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	uint8_t *data = size > 0 ? malloc((size_t)size) : NULL;
	rewind(f);
	if (data != NULL && fread(data, 1, (size_t)size, f) == (size_t)size && WebPGetInfo(data, (size_t)size, w, h)) {
		pixels = malloc((size_t)*w * *h * 4);
		if (!WebPDecodeRGBAInto(data, (size_t)size, pixels, (size_t)*w * *h * 4, *w * 4)) {
			free(pixels);
			pixels = NULL;
		}
	}
	free(data);
	fclose(f);
	return pixels;
}

static int write_webp(const char *path, const unsigned char *rgba, int w, int h)
{
	uint8_t *out;
	size_t size = WebPEncodeRGBA(rgba, w, h, w * 4, 90, &out);
	FILE *f = size ? fopen(path, "wb") : NULL;
	int ok = f != NULL && fwrite(out, 1, size, f) == size;
	if (f != NULL)
		ok = fclose(f) == 0 && ok;
	WebPFree(out);
	return ok;
}

static int resize(const ResizeTask *t)
{
	const char *ext = strrchr(t->dst, '.');
	if (ext == NULL || t->width <= 0 || t->height <= 0)
		return 0;
	int png = !strcasecmp(ext, ".png"), jpg = !strcasecmp(ext, ".jpg"), webp = !strcasecmp(ext, ".webp");
	int w, h, ok = 0;
	if (!png && !jpg && !webp)
		return 0;
	unsigned char *in = load_rgba(t->src, &w, &h);
	if (in == NULL)
		return 0;
	int ow = t->width, oh = t->height;
	if (t->keepRatio) {
		/* the largest size inside width x height with the source's ratio */
		double scale = (double)ow / w < (double)oh / h ? (double)ow / w : (double)oh / h;
		ow = (int)(w * scale + 0.5) > 0 ? (int)(w * scale + 0.5) : 1;
		oh = (int)(h * scale + 0.5) > 0 ? (int)(h * scale + 0.5) : 1;
	}
	unsigned char *out = malloc((size_t)ow * oh * 4);
	if (out != NULL && stbir_resize_uint8(in, w, h, 0, out, ow, oh, 0, 4)) {
		if (png)
			ok = stbi_write_png(t->dst, ow, oh, 4, out, ow * 4);
		else if (jpg)
			ok = stbi_write_jpg(t->dst, ow, oh, 4, out, 90);
		else
			ok = write_webp(t->dst, out, ow, oh);
	}
	free(out);
	stbi_image_free(in);
	return ok;
}

/* Drops one reference to t; call with the lock held. */
static void release(ResizeTask *t)
{
	if (--t->refs == 0) {
		free(t->src);
		free(t->dst);
		free(t);
	}
}

static void *resize_worker(void *arg)
{
	ResizeTask *t = arg;
	int status = resize(t) ? 1 : -1;
	pthread_mutex_lock(&lock);
	t->status = status;
	pthread_cond_broadcast(&changed);
	release(t);
	pthread_mutex_unlock(&lock);
	return NULL;
}

void *HCMC_ResizeImageAsync(const wchar_t *src, const wchar_t *dst, int height, int width, signed char keepRatio)
{
	pthread_t thread;
	if (src == NULL || dst == NULL || !is_initialized())
		return NULL;
	ResizeTask *t = calloc(1, sizeof *t);
	t->src = utf8(src);
	t->dst = utf8(dst);
	t->width = width;
	t->height = height;
	t->keepRatio = keepRatio != 0;
	t->refs = 2;
	if (pthread_create(&thread, NULL, resize_worker, t) != 0) {
		t->refs = 1;
		pthread_mutex_lock(&lock);
		release(t);
		pthread_mutex_unlock(&lock);
		return NULL;
	}
	pthread_detach(thread);
	return t;
}

/* 1 once the task is finished, 0 when timeOut milliseconds passed first (0 or less: no limit). */
signed char HCMC_WaitResizeImageAsync(void *task, int timeOut)
{
	ResizeTask *t = task;
	struct timespec until = deadline(timeOut);
	if (t == NULL)
		return 0;
	pthread_mutex_lock(&lock);
	while (t->status == 0 && (timeOut <= 0 ? pthread_cond_wait(&changed, &lock) : pthread_cond_timedwait(&changed, &lock, &until)) == 0)
		;
	int result = t->status != 0;
	pthread_mutex_unlock(&lock);
	return (signed char)result;
}

/* 1 done, -1 failed, 0 unfinished; the handle is freed either way. */
signed char HCMC_GetResizeImageAsyncStatusAndClose(void *task)
{
	ResizeTask *t = task;
	if (t == NULL)
		return -1;
	pthread_mutex_lock(&lock);
	int status = t->status;
	release(t);
	pthread_mutex_unlock(&lock);
	return (signed char)status;
}

void HCMC_CancelResizeImageAsync(void *task)
{
	if (task == NULL)
		return;
	pthread_mutex_lock(&lock);
	release(task);
	pthread_mutex_unlock(&lock);
}

/* ---- The device's side ---- */

typedef struct {
	callback cb;
	int kind, a, b;
	signed char c;
	BatteriesInfo info;
} Event;

enum { EV_NONE, EV_INT, EV_KEY, EV_BATTERY };

static void *deliver(void *arg)
{
	Event *e = arg;
	switch (e->kind) {
	case EV_NONE: e->cb(); break;
	case EV_INT: ((void (*)(int))e->cb)(e->a); break;
	case EV_KEY: ((void (*)(int, int, signed char))e->cb)(e->a, e->b, e->c); break;
	case EV_BATTERY: ((void (*)(BatteriesInfo *))e->cb)(&e->info); break;
	}
	free(e);
	return NULL;
}

/* Delivers e to the callback in *slot on a thread of its own: 1, or 0 when none can receive it. */
static int raise_event(callback *slot, Event e)
{
	pthread_t thread;
	pthread_mutex_lock(&lock);
	e.cb = started ? *slot : NULL;
	pthread_mutex_unlock(&lock);
	Event *copy = e.cb != NULL ? malloc(sizeof e) : NULL;
	if (copy == NULL)
		return 0;
	*copy = e;
	if (pthread_create(&thread, NULL, deliver, copy) != 0) {
		free(copy);
		return 0;
	}
	pthread_detach(thread);
	return 1;
}

/* event 0: a USB device added, 1: removed. */
int DEV_USBEvent(int event)
{
	if (event < 0 || event > 1)
		return 0;
	return raise_event(&usb_cb[event], (Event){.kind = EV_NONE});
}

int DEV_FrontPanelKey(int id, int repeat, signed char longPress)
{
	return raise_event(&key_cb, (Event){.kind = EV_KEY, .a = id, .b = repeat, .c = longPress});
}

int DEV_PowerType(int type)
{
	return raise_event(&power_type_cb, (Event){.kind = EV_INT, .a = type});
}

/* A reading of batteries 1 and 2; the battery equivalent is computed from the present ones. */
int DEV_BatteryReading(const BatteriesInfo *reading)
{
	Event e = {.kind = EV_BATTERY};
	BatteryInfo *eq = &e.info.rBatteryEquivalent;
	const BatteryInfo *each[2] = {&reading->rBattery1, &reading->rBattery2};
	e.info.rBattery1 = reading->rBattery1;
	e.info.rBattery2 = reading->rBattery2;
	for (int i = 0; i < 2; i++) {
		if (!each[i]->bPresent)
			continue;
		eq->bPresent++;
		eq->iLevel += each[i]->iLevel;
		eq->iLife += each[i]->iLife;
		eq->bCharging |= each[i]->bCharging != 0;
		eq->dTemp = eq->bPresent == 1 || each[i]->dTemp > eq->dTemp ? each[i]->dTemp : eq->dTemp;
	}
	if (eq->bPresent)
		eq->iLevel /= eq->bPresent;
	eq->bPresent = eq->bPresent != 0;
	return raise_event(&battery_cb, e);
}
