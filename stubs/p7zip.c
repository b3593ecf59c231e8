/*
 * p7zip.c - stands in for the native 7-Zip library (libp7zip.so) of the archiver.
 *
 * It implements the native methods of ru.dornezo.zarchiver.arc.C2JBridge by running
 * Debian's 7-Zip command `7zz` (found through PATH) as a child process, reading its
 * output (listing, "NN%" progress of -bsp1, "- name" / "+ name" lines of -bb1, error
 * lines) and calling back the Java side (InputText, InputMessage, GetStatus).
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libp7zip.so stubs/p7zip.c
 */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <errno.h>
#include <fcntl.h>
#include <ftw.h>
#include <poll.h>
#include <pthread.h>
#include <signal.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

#define NTASK 5
#define ST_PASSWORD 0xFFFF00 /* GetStatus: a password was entered */
#define ST_CANCEL 0xFFFF01   /* GetStatus: the user cancelled the task */
#define OK(rc) ((rc) == 0 || (rc) == 1) /* 7zz exit code 1 = warnings only */
/* InputMessage "what" codes and message numbers of C2JBridge */
enum { CMD_SHOW_MES = 0, CMD_GET_PASSWORD = 1, CMD_SET_PROGRESS = 2, CMD_SET_TEXT = 3, CMD_END_TASK = 4 };
enum { MES_CUSTOM = 0, MES_WRONG_PASSWORD = 2, MES_CAN_NOT_ARCHIVE = 3, MES_CRC = 5, MES_DATA = 6,
       MES_UNSUPPORTED = 7, MES_ERROR_TEXT = 10, MES_OK = 11, MES_FAIL = 12 };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *passwords[NTASK]; /* NULL: no password given for the task yet */
static int opt_cp866;          /* option 1: zip file names are in CP866 */

/* ---- small helpers ---------------------------------------------------------------- */

typedef struct { char **v; int n, cap; } Args; /* NULL-terminated, owned strings */

static void add(Args *a, const char *s)
{
	if (a->n + 2 > a->cap) {
		a->cap = a->cap ? 2 * a->cap : 16;
		a->v = realloc(a->v, a->cap * sizeof *a->v);
	}
	a->v[a->n++] = strdup(s);
	a->v[a->n] = NULL;
}

static void addf(Args *a, const char *fmt, ...)
{
	char *s;
	va_list ap;
	va_start(ap, fmt);
	if (vasprintf(&s, fmt, ap) < 0)
		s = NULL;
	va_end(ap);
	add(a, s ? s : "");
	free(s);
}

static void free_args(Args *a)
{
	for (int i = 0; i < a->n; i++)
		free(a->v[i]);
	free(a->v);
	a->v = NULL;
	a->n = a->cap = 0;
}

/* Splits "a\b\c" at the backslashes, skipping empty parts. */
static Args split(const char *s)
{
	Args a = {0};
	char *copy = strdup(s), *save = NULL;
	for (char *p = strtok_r(copy, "\\", &save); p; p = strtok_r(NULL, "\\", &save))
		add(&a, p);
	free(copy);
	return a;
}

static char *absolute(const char *p)
{
	char *cwd, *r;
	if (p[0] == '/' || !(cwd = getcwd(NULL, 0)))
		return strdup(p);
	if (asprintf(&r, "%s/%s", cwd, p) < 0)
		r = strdup(p);
	free(cwd);
	return r;
}

/* An in-archive path as 7zz wants it: without leading or trailing slashes. */
static const char *entry_path(char *p)
{
	size_t n = strlen(p);
	while (n > 1 && p[n - 1] == '/')
		p[--n] = 0;
	while (*p == '/')
		p++;
	return p;
}

static int is_zip(const char *path)
{
	char m[2] = {0};
	int fd = open(path, O_RDONLY | O_CLOEXEC);
	if (fd < 0)
		return 0;
	int n = read(fd, m, 2);
	close(fd);
	return n == 2 && m[0] == 'P' && m[1] == 'K';
}

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* Java strings <-> UTF-8. (Get/NewStringUTF use "modified" UTF-8, which differs for
 * characters outside the BMP, e.g. emoji in file names, so convert by hand.) */
static jstring to_java(JNIEnv *env, const char *s)
{
	const unsigned char *p = (const unsigned char *)s;
	jchar *u = malloc((strlen(s) + 1) * sizeof *u);
	jsize k = 0;
	while (*p) {
		unsigned c = *p++, need = 0, i;
		if (c >= 0xF0 && c < 0xF5)
			need = 3, c &= 7;
		else if (c >= 0xE0 && c < 0xF0)
			need = 2, c &= 15;
		else if (c >= 0xC2 && c < 0xE0)
			need = 1, c &= 31;
		else if (c >= 0x80) {
			u[k++] = 0xFFFD;
			continue;
		}
		for (i = 0; i < need && (p[i] & 0xC0) == 0x80; i++)
			c = c << 6 | (p[i] & 0x3F);
		p += i;
		if (i < need)
			u[k++] = 0xFFFD;
		else if (c >= 0x10000) {
			u[k++] = 0xD800 | (c - 0x10000) >> 10;
			u[k++] = 0xDC00 | (c & 0x3FF);
		} else
			u[k++] = c;
	}
	jstring r = (*env)->NewString(env, u, k);
	free(u);
	return r;
}

static char *from_java(JNIEnv *env, jstring js)
{
	if (!js)
		return strdup("");
	jsize n = (*env)->GetStringLength(env, js);
	const jchar *u = (*env)->GetStringChars(env, js, NULL);
	unsigned char *s = malloc(3 * (size_t)n + 1), *o = s;
	for (jsize i = 0; u && i < n; i++) {
		unsigned c = u[i];
		if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
			c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
		if (c < 0x80)
			*o++ = c;
		else if (c < 0x800)
			*o++ = 0xC0 | c >> 6, *o++ = 0x80 | (c & 63);
		else if (c < 0x10000)
			*o++ = 0xE0 | c >> 12, *o++ = 0x80 | (c >> 6 & 63), *o++ = 0x80 | (c & 63);
		else
			*o++ = 0xF0 | c >> 18, *o++ = 0x80 | (c >> 12 & 63), *o++ = 0x80 | (c >> 6 & 63),
			*o++ = 0x80 | (c & 63);
	}
	*o = 0;
	if (u)
		(*env)->ReleaseStringChars(env, js, u);
	return (char *)s;
}

/* ---- one running task: callbacks to Java and the parser of 7zz's output ---------- */

typedef struct {
	JNIEnv *env;
	jclass cls;
	int id;
	jmethodID m_text, m_msg, m_status;
	int jerr;         /* a Java exception is pending: make no more JNI calls */
	int listing;      /* 1: report `l -slt` entries, 2: only note encrypted entries */
	int in_entries;   /* the "----------" line before the entries was seen */
	char *path;       /* entry being collected */
	long long size;
	int date, dir, enc;
	int any_enc;      /* an entry is "Encrypted = +" */
	int pct;          /* last progress sent */
	long long name_ms; /* when the last file name was sent */
	int need_pwd, wrong_pwd, not_arc, crc, data, unsup;
	char *err;        /* last error line of 7zz */
	char *seg[2];     /* partial output segments of stdout / stderr */
	size_t seg_n[2], seg_cap[2];
} Task;

static int cb_text(Task *t, int target, const char *s, int date, long long size)
{
	if (t->jerr)
		return 0;
	jstring js = to_java(t->env, s);
	int r = (*t->env)->CallStaticIntMethod(t->env, t->cls, t->m_text, t->id, target, js, date, (jlong)size);
	(*t->env)->DeleteLocalRef(t->env, js);
	t->jerr = (*t->env)->ExceptionCheck(t->env);
	return r;
}

static int cb_msg(Task *t, int what, int arg)
{
	if (t->jerr)
		return 0;
	int r = (*t->env)->CallStaticIntMethod(t->env, t->cls, t->m_msg, t->id, what, arg);
	t->jerr = (*t->env)->ExceptionCheck(t->env);
	return r;
}

static int cb_status(Task *t)
{
	if (t->jerr)
		return ST_CANCEL;
	int r = (*t->env)->CallStaticIntMethod(t->env, t->cls, t->m_status, t->id);
	t->jerr = (*t->env)->ExceptionCheck(t->env);
	return t->jerr ? ST_CANCEL : r;
}

static char *get_password(int id)
{
	pthread_mutex_lock(&lock);
	char *p = passwords[id] ? strdup(passwords[id]) : NULL;
	pthread_mutex_unlock(&lock);
	return p;
}

static void set_password(int id, char *p)
{
	pthread_mutex_lock(&lock);
	free(passwords[id]);
	passwords[id] = p;
	pthread_mutex_unlock(&lock);
}

static int task_init(Task *t, JNIEnv *env, jclass cls, int id)
{
	memset(t, 0, sizeof *t);
	t->env = env, t->cls = cls, t->id = id, t->pct = -1;
	t->m_text = (*env)->GetStaticMethodID(env, cls, "InputText", "(IILjava/lang/String;IJ)I");
	t->m_msg = t->m_text ? (*env)->GetStaticMethodID(env, cls, "InputMessage", "(III)I") : NULL;
	t->m_status = t->m_msg ? (*env)->GetStaticMethodID(env, cls, "GetStatus", "(I)I") : NULL;
	if (!t->m_status || id < 0 || id >= NTASK)
		return 0; /* NoSuchMethodError is pending, or a bad id */
	set_password(id, NULL); /* a task has no password until Java gives one */
	return 1;
}

/* Sends the file that 7zz works on as the task's text, at most every 100 ms. */
static void show_name(Task *t, const char *name)
{
	long long now = now_ms();
	if (now - t->name_ms < 100)
		return;
	t->name_ms = now;
	cb_text(t, 4, name, 0, 0);
	cb_msg(t, CMD_SET_TEXT, MES_CUSTOM);
}

static int parse_date(const char *s)
{
	struct tm tm = {0};
	if (sscanf(s, "%d-%d-%d %d:%d:%d", &tm.tm_year, &tm.tm_mon, &tm.tm_mday, &tm.tm_hour, &tm.tm_min,
		   &tm.tm_sec) != 6)
		return 0;
	tm.tm_year -= 1900, tm.tm_mon -= 1, tm.tm_isdst = -1;
	return (int)mktime(&tm); /* 7zz prints local time */
}

static void flush_entry(Task *t)
{
	if (t->path && t->listing == 1) {
		const char *p = t->path;
		while (p[0] == '.' && p[1] == '/')
			p += 2; /* tar archives may hold "./name" */
		if (*p && strcmp(p, "."))
			cb_text(t, t->dir ? 2 : t->enc ? 3 : 1, p, t->date, t->size);
	}
	free(t->path);
	t->path = NULL;
	t->size = 0, t->date = 0, t->dir = 0, t->enc = 0;
}

static void list_line(Task *t, const char *s)
{
	if (!t->in_entries) { /* skip the block describing the archive itself */
		t->in_entries = !strcmp(s, "----------");
		return;
	}
	if (!strncmp(s, "Path = ", 7)) {
		flush_entry(t);
		t->path = strdup(s + 7);
	} else if (!t->path)
		return;
	else if (!strncmp(s, "Size = ", 7))
		t->size = strtoll(s + 7, NULL, 10);
	else if (!strncmp(s, "Modified = ", 11))
		t->date = parse_date(s + 11);
	else if (!strncmp(s, "Attributes = D", 14) || !strcmp(s, "Folder = +"))
		t->dir = 1;
	else if (!strcmp(s, "Encrypted = +"))
		t->enc = t->any_enc = 1;
}

/* One piece of output, ended by '\n' (line = 1), '\r' or '\b' (progress redraws). */
static void segment(Task *t, int is_err, char *s, int line)
{
	const char *p = s;
	while (*p == ' ')
		p++;
	if (isdigit((unsigned char)*p)) { /* "  45% 3" */
		int v = atoi(p);
		while (isdigit((unsigned char)*p))
			p++;
		if (*p == '%' && v != t->pct && v <= 100)
			cb_msg(t, CMD_SET_PROGRESS, t->pct = v);
		return;
	}
	if (!strncmp(p, "Enter password", 14))
		t->need_pwd = 1; /* 7zz prompts; it reads EOF from /dev/null and stops */
	if (!line)
		return;
	if (is_err) {
		if (strstr(p, "Wrong password"))
			t->wrong_pwd = 1;
		if (strstr(p, "Cannot open the file as ") || strstr(p, "Can not open the file as "))
			t->not_arc = 1;
		if (strstr(p, "CRC Failed"))
			t->crc = 1;
		if (strstr(p, "Data Error"))
			t->data = 1;
		if (strstr(p, "Unsupported Method"))
			t->unsup = 1;
		if (*p && strcmp(p, "System ERROR:")) {
			free(t->err);
			t->err = strdup(p);
		}
	} else if (t->listing)
		list_line(t, s);
	else if (strchr("-+UTRD", *p) && *p && p[1] == ' ' && p[2])
		show_name(t, p + 2); /* "- dir/file" while extracting, "+ file" while adding */
}

static void feed(Task *t, int k, const char *buf, size_t n)
{
	for (size_t i = 0; i < n; i++) {
		char c = buf[i];
		if (c == '\n' || c == '\r' || c == '\b') {
			if (t->seg_n[k]) {
				t->seg[k][t->seg_n[k]] = 0;
				segment(t, k, t->seg[k], c == '\n');
				t->seg_n[k] = 0;
			} else if (c == '\n' && t->listing)
				list_line(t, "");
			continue;
		}
		if (t->seg_n[k] + 2 > t->seg_cap[k]) {
			t->seg_cap[k] = t->seg_cap[k] ? 2 * t->seg_cap[k] : 256;
			t->seg[k] = realloc(t->seg[k], t->seg_cap[k]);
		}
		t->seg[k][t->seg_n[k]++] = c;
	}
}

/* Runs argv (7zz ...) in folder cwd (NULL: here) with stdin at /dev/null, parses its
 * output, and watches for a cancel. Returns the exit code, or -1 if cancelled. */
static int run(Task *t, char **argv, const char *cwd)
{
	int out[2], err[2], st = 0, killed = 0;
	if (pipe2(out, O_CLOEXEC))
		return 255;
	if (pipe2(err, O_CLOEXEC)) {
		close(out[0]), close(out[1]);
		return 255;
	}
	pid_t pid = fork();
	if (pid == 0) { /* child: only async-signal-safe calls until exec */
		static const char m1[] = "cannot enter the folder\n", m2[] = "cannot run 7zz\n";
		int nul = open("/dev/null", O_RDONLY);
		sigset_t none;
		sigemptyset(&none); /* the JVM thread may block signals: let SIGINT reach 7zz */
		sigprocmask(SIG_SETMASK, &none, NULL);
		signal(SIGINT, SIG_DFL);
		setpgid(0, 0);
		dup2(nul, 0), dup2(out[1], 1), dup2(err[1], 2);
		if (cwd && chdir(cwd)) {
			(void)!write(2, m1, sizeof m1 - 1);
			_exit(127);
		}
		execvp(argv[0], argv);
		(void)!write(2, m2, sizeof m2 - 1);
		_exit(127);
	}
	close(out[1]), close(err[1]);
	if (pid < 0) {
		close(out[0]), close(err[0]);
		free(t->err);
		t->err = strdup("cannot start 7zz");
		return 255;
	}
	setpgid(pid, pid); /* also done in the child; whichever runs first wins */
	struct pollfd fds[2] = {{.fd = out[0], .events = POLLIN}, {.fd = err[0], .events = POLLIN}};
	long long checked = 0;
	char buf[8192];
	while (fds[0].fd >= 0 || fds[1].fd >= 0) {
		if (poll(fds, 2, 100) > 0)
			for (int k = 0; k < 2; k++) {
				if (fds[k].fd < 0 || !fds[k].revents)
					continue;
				ssize_t n = read(fds[k].fd, buf, sizeof buf);
				if (n > 0)
					feed(t, k, buf, n);
				else if (n == 0 || errno != EINTR) {
					close(fds[k].fd);
					fds[k].fd = -1;
				}
			}
		if (killed == 1 && now_ms() - checked >= 3000) {
			kill(-pid, SIGKILL); /* still running 3 s after the interrupt */
			killed = 2;
		} else if (!killed && now_ms() - checked >= 100) {
			checked = now_ms();
			if (t->jerr || cb_status(t) == ST_CANCEL) {
				/* like Ctrl+C: 7zz removes its temporary or unfinished archive */
				kill(-pid, SIGINT);
				killed = 1;
			}
		}
	}
	while (waitpid(pid, &st, 0) < 0 && errno == EINTR)
		;
	for (int k = 0; k < 2; k++) /* output left without a line end */
		feed(t, k, "\n", t->seg_n[k] ? 1 : 0);
	if (t->listing)
		flush_entry(t);
	if (killed)
		return -1;
	return WIFEXITED(st) ? WEXITSTATUS(st) : 128 + WTERMSIG(st);
}

/* Tells Java a password is needed and waits for it. Returns 0 if cancelled. */
static int ask_password(Task *t)
{
	cb_msg(t, CMD_GET_PASSWORD, 0);
	for (;;) {
		int st = cb_status(t); /* on ST_PASSWORD, Java calls setpassword first */
		if (st == ST_CANCEL)
			return 0;
		if (st == ST_PASSWORD)
			return 1;
		usleep(100000);
	}
}

/* Runs `7zz <cmd> [-p<pwd>] <switches> -- <archive> <names>` in cwd. If 7zz asks for
 * a password and the task has none, asks Java for one and runs again with it.
 * Returns 7zz's exit code, or -1 if cancelled. */
static int run_7zz(Task *t, const char *cmd, Args *sw, const char *arc, Args *names, const char *cwd)
{
	int asked = 0, own_p = 0, rc;
	for (int i = 0; i < sw->n; i++)
		own_p |= !strncmp(sw->v[i], "-p", 2); /* the caller gave a password switch */
	for (;;) {
		Args a = {0};
		char *pw = get_password(t->id);
		add(&a, "7zz");
		add(&a, cmd);
		if (pw && !own_p)
			addf(&a, "-p%s", pw); /* "-p" alone = empty password */
		for (int i = 0; i < sw->n; i++)
			add(&a, sw->v[i]);
		add(&a, "--");
		add(&a, arc);
		for (int i = 0; names && i < names->n; i++)
			add(&a, names->v[i]);
		t->need_pwd = t->wrong_pwd = t->not_arc = t->crc = t->data = t->unsup = 0;
		t->in_entries = 0;
		rc = run(t, a.v, cwd);
		free_args(&a);
		int had_pw = pw != NULL;
		free(pw);
		if (rc < 0 || !t->need_pwd || had_pw || own_p || asked)
			return rc;
		asked = 1;
		if (!ask_password(t))
			return -1;
	}
}

/* Ends the task: exactly one InputMessage(task, 4, 11 or 12), after a message if failed. */
static jboolean finish(Task *t, int rc)
{
	int ok = OK(rc);
	if (!ok && rc >= 0) { /* not cancelled: say what went wrong */
		int mes = t->wrong_pwd || t->need_pwd ? MES_WRONG_PASSWORD
			: t->not_arc ? MES_CAN_NOT_ARCHIVE : t->crc ? MES_CRC : t->data ? MES_DATA
			: t->unsup ? MES_UNSUPPORTED : MES_ERROR_TEXT;
		if (mes == MES_ERROR_TEXT) {
			char code[40];
			snprintf(code, sizeof code, rc == 7 ? "bad command line" : "7zz exit code %d", rc);
			cb_text(t, 4, t->err ? t->err : code, 0, 0);
		}
		cb_msg(t, CMD_SHOW_MES, mes);
	}
	cb_msg(t, CMD_END_TASK, ok ? MES_OK : MES_FAIL);
	free(t->path), free(t->err), free(t->seg[0]), free(t->seg[1]);
	return ok && !t->jerr;
}

/* Switches for reading a zip whose names are in CP866, if that option is on. */
static void add_cp(Args *sw, const char *arc)
{
	if (opt_cp866 && is_zip(arc))
		add(sw, "-mcp=866");
}

/* Switches for no questions, progress to stdout and the names of the files worked on. */
static void add_progress(Args *sw)
{
	add(sw, "-y");
	add(sw, "-bsp1");
	add(sw, "-bb1");
}

/* Sorts parts from index i on into switches (starting with '-') and names; in-archive
 * entries lose their leading and trailing slashes. */
static void sort_parts(Args *parts, int i, Args *sw, Args *names, int entries)
{
	for (; i < parts->n; i++)
		if (parts->v[i][0] == '-')
			add(sw, parts->v[i]);
		else
			add(names, entries ? entry_path(parts->v[i]) : parts->v[i]);
}

/* ---- the native methods ------------------------------------------------------------ */

#define JNI(name) JNICALL Java_ru_dornezo_zarchiver_arc_C2JBridge_##name

JNIEXPORT void JNI(setpassword)(JNIEnv *env, jclass cls, jint id, jstring pw, jint set)
{
	(void)cls;
	if (id >= 0 && id < NTASK)
		set_password(id, set ? from_java(env, pw) : strdup(""));
}

JNIEXPORT void JNI(setoption)(JNIEnv *env, jclass cls, jint option, jint value)
{
	(void)env, (void)cls;
	if (option == 1)
		opt_cp866 = value != 0;
}

JNIEXPORT jboolean JNI(list)(JNIEnv *env, jclass cls, jint id, jstring jarc)
{
	Task t;
	if (!task_init(&t, env, cls, id))
		return JNI_FALSE;
	char *arc = from_java(env, jarc);
	Args sw = {0};
	add(&sw, "-slt");
	add_cp(&sw, arc);
	t.listing = 1;
	int rc = run_7zz(&t, "l", &sw, arc, NULL, NULL);
	free_args(&sw);
	free(arc);
	return finish(&t, rc);
}

/* archive = "<archive>[\<entry>...][\<switch>...]\-o<dir>" */
JNIEXPORT jboolean JNI(extract)(JNIEnv *env, jclass cls, jint id, jstring jarc, jstring jout)
{
	(void)jout; /* the output folder also comes as the -o switch */
	Task t;
	if (!task_init(&t, env, cls, id))
		return JNI_FALSE;
	char *s = from_java(env, jarc);
	Args parts = split(s), sw = {0}, names = {0}, lsw = {0};
	free(s);
	int rc = 7;
	if (parts.n >= 1) {
		sort_parts(&parts, 1, &sw, &names, 1);
		add_cp(&sw, parts.v[0]);
		/* First list the entries concerned: if one is encrypted, get the password
		 * before 7zz writes files (it creates them empty, then stops at its prompt). */
		add(&lsw, "-slt");
		for (int i = 0; i < sw.n; i++)
			if (!strncmp(sw.v[i], "-p", 2) || !strncmp(sw.v[i], "-mcp", 4))
				add(&lsw, sw.v[i]);
		t.listing = 2;
		rc = run_7zz(&t, "l", &lsw, parts.v[0], &names, NULL);
		t.listing = 0;
		char *pw = get_password(id);
		if (OK(rc) && t.any_enc && !pw && !ask_password(&t))
			rc = -1;
		free(pw);
		if (OK(rc)) {
			add_progress(&sw);
			rc = run_7zz(&t, "x", &sw, parts.v[0], &names, NULL);
		}
	}
	free_args(&parts), free_args(&sw), free_args(&names), free_args(&lsw);
	return finish(&t, rc);
}

/* archive = "<new archive>\<name>...[\<switch>...]", names relative to folder */
JNIEXPORT jboolean JNI(compres)(JNIEnv *env, jclass cls, jint id, jstring jarc, jstring jdir)
{
	Task t;
	if (!task_init(&t, env, cls, id))
		return JNI_FALSE;
	char *s = from_java(env, jarc), *dir = from_java(env, jdir);
	Args parts = split(s), sw = {0}, names = {0};
	free(s);
	int rc = 7;
	if (parts.n >= 2) {
		add_progress(&sw);
		sort_parts(&parts, 1, &sw, &names, 0);
		char *arc = absolute(parts.v[0]); /* 7zz runs in the folder of the names */
		rc = run_7zz(&t, "a", &sw, arc, &names, *dir ? dir : NULL);
		free(arc);
	}
	free_args(&parts), free_args(&sw), free_args(&names);
	free(dir);
	return finish(&t, rc);
}

static int remove_one(const char *path, const struct stat *sb, int flag, struct FTW *ftw)
{
	(void)sb, (void)flag, (void)ftw;
	remove(path);
	return 0;
}

/* Makes every missing folder of path (like mkdir -p). */
static void make_dirs(char *path)
{
	for (char *p = strchr(path + 1, '/'); p; p = strchr(p + 1, '/')) {
		*p = 0;
		mkdir(path, 0700);
		*p = '/';
	}
	mkdir(path, 0700);
}

/* Adds the items of folder src under folder prefix ("" = root) of the archive: they are
 * staged as symlinks <stage>/<prefix>/<item> (7zz follows symlinks given to it and
 * stores the files they point to) and added as "<prefix>/<item>" from the stage. */
static int update_add(Task *t, const char *arc, const char *prefix, Args *items, Args *sw, const char *src)
{
	Args names = {0};
	char *stage;
	/* arc is absolute: the stage goes next to it, where 7zz writes anyway */
	if (asprintf(&stage, "%.*s/.p7zip-XXXXXX", (int)(strrchr(arc, '/') - arc), arc) < 0)
		return 255;
	if (!mkdtemp(stage)) {
		free(t->err);
		t->err = strdup("cannot create a temporary folder next to the archive");
		free(stage);
		return 255;
	}
	addf(sw, "-xr!%s", strrchr(stage, '/') + 1); /* never add the stage itself */
	for (int i = 0; i < items->n; i++) {
		char *name, *link, *target;
		if (asprintf(&name, "%s%s%s", prefix, *prefix ? "/" : "", items->v[i]) < 0)
			continue;
		if (asprintf(&link, "%s/%s", stage, name) >= 0) {
			*strrchr(link, '/') = 0;
			make_dirs(link);
			link[strlen(link)] = '/';
			if (asprintf(&target, "%s/%s", src, items->v[i]) >= 0) {
				if (symlink(target, link) == 0)
					add(&names, name);
				free(target);
			}
			free(link);
		}
		free(name);
	}
	int rc = names.n ? run_7zz(t, "a", sw, arc, &names, stage) : 7;
	nftw(stage, remove_one, 16, FTW_DEPTH | FTW_PHYS);
	free(stage);
	free_args(&names);
	return rc;
}

/* archive = "a\<archive>\<folder in archive>\<name>...[\<switch>...]" (names from the
 * folder addFiles), or "d\<archive>\<entry>...[\<switch>...]" */
JNIEXPORT jboolean JNI(update)(JNIEnv *env, jclass cls, jint id, jstring jarc, jstring jadd)
{
	Task t;
	if (!task_init(&t, env, cls, id))
		return JNI_FALSE;
	char *s = from_java(env, jarc), *add_dir = from_java(env, jadd);
	Args parts = split(s), sw = {0}, names = {0};
	free(s);
	int rc = 7;
	add_progress(&sw);
	if (parts.n >= 3 && !strcmp(parts.v[0], "a")) {
		char *arc = absolute(parts.v[1]), *src = absolute(add_dir);
		sort_parts(&parts, 3, &sw, &names, 0);
		rc = update_add(&t, arc, entry_path(parts.v[2]), &names, &sw, src);
		free(arc), free(src);
	} else if (parts.n >= 3 && !strcmp(parts.v[0], "d")) {
		sort_parts(&parts, 2, &sw, &names, 1);
		rc = run_7zz(&t, "d", &sw, parts.v[1], &names, NULL);
	}
	free_args(&parts), free_args(&sw), free_args(&names);
	free(add_dir);
	return finish(&t, rc);
}
