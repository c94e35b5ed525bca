/*
 * Stand-in for the maker's native serial library ssio_serialport (libssio_serialport.so), which
 * com.torvetec.ssio.ssio_serialport.SSSerialPort loads and which can't be had. JNI in C, with only
 * the members the project calls: open, close, read, write, drain, getModemStatusRTS/CTS/DTR/DSR/
 * DCD/RI, setModemStatusDTR/RTS and getBuildNumber. It does the real work on the named tty through
 * termios and ioctl. The handle is the file descriptor; failures give -1 or false.
 *
 * Option codes are the zero-based ones SerialStreamIo passes:
 *   stop bits: 0 = 1, 1 = 1.5, 2 = 2 (termios has no 1.5: CSTOPB, which the UART makes 1.5 with
 *              5 data bits and 2 otherwise)
 *   parity:    0 = none, 1 = odd, 2 = even, 3 = mark, 4 = space
 *   flow:      0 = none, 1 = RTS/CTS, 2 = XON/XOFF, 3 = DTR/DSR (no termios flag on Linux: opened without a handshake)
 * read and write take a size and a timeout in milliseconds (0: no waiting).
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdlib.h>
#include <sys/ioctl.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>

#define SSIO_SERIALPORT_BUILD_NUMBER 1

#define JNI_FN(name) Java_com_torvetec_ssio_ssio_1serialport_SSSerialPort_##name

static speed_t to_speed(int baud)
{
    switch (baud) {
    case 50: return B50;
    case 75: return B75;
    case 110: return B110;
    case 134: return B134;
    case 150: return B150;
    case 200: return B200;
    case 300: return B300;
    case 600: return B600;
    case 1200: return B1200;
    case 1800: return B1800;
    case 2400: return B2400;
    case 4800: return B4800;
    case 9600: return B9600;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    case 460800: return B460800;
    case 500000: return B500000;
    case 576000: return B576000;
    case 921600: return B921600;
    case 1000000: return B1000000;
    case 1152000: return B1152000;
    case 1500000: return B1500000;
    case 2000000: return B2000000;
    case 2500000: return B2500000;
    case 3000000: return B3000000;
    case 3500000: return B3500000;
    case 4000000: return B4000000;
    default: return (speed_t)-1;
    }
}

static int set_options(struct termios *t, int baud, int databits, int stopbits, int parity, int flow)
{
    speed_t speed = to_speed(baud);
    if (speed == (speed_t)-1) return -1;
    cfmakeraw(t);
    if (cfsetispeed(t, speed) != 0 || cfsetospeed(t, speed) != 0) return -1;
    t->c_cflag |= CLOCAL | CREAD;

    t->c_cflag &= ~CSIZE;
    switch (databits) {
    case 5: t->c_cflag |= CS5; break;
    case 6: t->c_cflag |= CS6; break;
    case 7: t->c_cflag |= CS7; break;
    case 8: t->c_cflag |= CS8; break;
    default: return -1;
    }

    switch (stopbits) {
    case 0: t->c_cflag &= ~CSTOPB; break;
    case 1:
    case 2: t->c_cflag |= CSTOPB; break;
    default: return -1;
    }

    t->c_cflag &= ~(PARENB | PARODD | CMSPAR);
    switch (parity) {
    case 0: break;
    case 1: t->c_cflag |= PARENB | PARODD; break;
    case 2: t->c_cflag |= PARENB; break;
    case 3: t->c_cflag |= PARENB | CMSPAR | PARODD; break;
    case 4: t->c_cflag |= PARENB | CMSPAR; break;
    default: return -1;
    }

    t->c_cflag &= ~CRTSCTS;
    t->c_iflag &= ~(IXON | IXOFF | IXANY);
    switch (flow) {
    case 0: break;
    case 1: t->c_cflag |= CRTSCTS; break;
    case 2: t->c_iflag |= IXON | IXOFF; break;
    case 3: break;
    default: return -1;
    }

    t->c_cc[VMIN] = 0;
    t->c_cc[VTIME] = 0;
    return 0;
}

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

JNIEXPORT jint JNICALL JNI_FN(open)(JNIEnv *env, jclass cls, jstring devpath, jint baudrate,
                                    jint databit, jint stopbit, jint parity, jint flow)
{
    if (devpath == NULL) return -1;
    const char *path = (*env)->GetStringUTFChars(env, devpath, NULL);
    if (path == NULL) return -1;
    int fd = open(path, O_RDWR | O_NOCTTY | O_NONBLOCK);
    (*env)->ReleaseStringUTFChars(env, devpath, path);
    if (fd < 0) return -1;

    struct termios t;
    if (tcgetattr(fd, &t) != 0
            || set_options(&t, baudrate, databit, stopbit, parity, flow) != 0
            || tcsetattr(fd, TCSANOW, &t) != 0) {
        close(fd);
        return -1;
    }
    tcflush(fd, TCIOFLUSH);
    return fd;
}

JNIEXPORT void JNICALL JNI_FN(close)(JNIEnv *env, jclass cls, jint fd)
{
    close(fd);
}

JNIEXPORT jint JNICALL JNI_FN(read)(JNIEnv *env, jclass cls, jint fd, jbyteArray buf, jint size,
                                    jint timeout)
{
    if (buf == NULL) return -1;
    jsize len = (*env)->GetArrayLength(env, buf);
    if (size > len) size = len;
    if (size <= 0) return 0;

    struct pollfd p = { fd, POLLIN, 0 };
    int r = poll(&p, 1, timeout > 0 ? timeout : 0);
    if (r == 0 || (r < 0 && errno == EINTR)) return 0;
    if (r < 0) return -1;

    jbyte *tmp = malloc(size);
    if (tmp == NULL) return -1;
    ssize_t n = read(fd, tmp, size);
    if (n > 0) (*env)->SetByteArrayRegion(env, buf, 0, (jsize)n, tmp);
    free(tmp);
    if (n < 0) return (errno == EAGAIN || errno == EINTR) ? 0 : -1;
    return (jint)n;
}

JNIEXPORT jint JNICALL JNI_FN(write)(JNIEnv *env, jclass cls, jint fd, jbyteArray buf, jint size,
                                     jint timeout)
{
    if (buf == NULL) return -1;
    jsize len = (*env)->GetArrayLength(env, buf);
    if (size > len) size = len;
    if (size <= 0) return 0;

    jbyte *tmp = malloc(size);
    if (tmp == NULL) return -1;
    (*env)->GetByteArrayRegion(env, buf, 0, size, tmp);
    long long deadline = now_ms() + (timeout > 0 ? timeout : 0);
    int done = 0;
    int failed = 0;
    while (done < size) {
        ssize_t n = write(fd, tmp + done, size - done);
        if (n > 0) {
            done += (int)n;
            continue;
        }
        if (n < 0 && errno != EAGAIN && errno != EINTR) {
            failed = 1;
            break;
        }
        long long left = deadline - now_ms();
        if (left <= 0) break;
        struct pollfd p = { fd, POLLOUT, 0 };
        if (poll(&p, 1, (int)left) < 0 && errno != EINTR) {
            failed = 1;
            break;
        }
    }
    free(tmp);
    return (done == 0 && failed) ? -1 : done;
}

JNIEXPORT jboolean JNICALL JNI_FN(drain)(JNIEnv *env, jclass cls, jint fd)
{
    return tcdrain(fd) == 0 ? JNI_TRUE : JNI_FALSE;
}

/* 1 or 0 for the line, -1 when the tty gives no modem lines (a pseudo terminal, for instance) */
static jint modem_line(int fd, int bit)
{
    int status = 0;
    if (ioctl(fd, TIOCMGET, &status) != 0) return -1;
    return (status & bit) ? 1 : 0;
}

static jboolean set_modem_line(int fd, int bit, int on)
{
    return ioctl(fd, on ? TIOCMBIS : TIOCMBIC, &bit) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL JNI_FN(getModemStatusRTS)(JNIEnv *env, jclass cls, jint fd) { return modem_line(fd, TIOCM_RTS); }
JNIEXPORT jint JNICALL JNI_FN(getModemStatusCTS)(JNIEnv *env, jclass cls, jint fd) { return modem_line(fd, TIOCM_CTS); }
JNIEXPORT jint JNICALL JNI_FN(getModemStatusDTR)(JNIEnv *env, jclass cls, jint fd) { return modem_line(fd, TIOCM_DTR); }
JNIEXPORT jint JNICALL JNI_FN(getModemStatusDSR)(JNIEnv *env, jclass cls, jint fd) { return modem_line(fd, TIOCM_DSR); }
JNIEXPORT jint JNICALL JNI_FN(getModemStatusDCD)(JNIEnv *env, jclass cls, jint fd) { return modem_line(fd, TIOCM_CD); }
JNIEXPORT jint JNICALL JNI_FN(getModemStatusRI)(JNIEnv *env, jclass cls, jint fd) { return modem_line(fd, TIOCM_RI); }

JNIEXPORT jboolean JNICALL JNI_FN(setModemStatusDTR)(JNIEnv *env, jclass cls, jint fd, jint sig)
{
    return set_modem_line(fd, TIOCM_DTR, sig != 0);
}

JNIEXPORT jboolean JNICALL JNI_FN(setModemStatusRTS)(JNIEnv *env, jclass cls, jint fd, jint sig)
{
    return set_modem_line(fd, TIOCM_RTS, sig != 0);
}

JNIEXPORT jint JNICALL JNI_FN(getBuildNumber)(JNIEnv *env, jclass cls)
{
    return SSIO_SERIALPORT_BUILD_NUMBER;
}
