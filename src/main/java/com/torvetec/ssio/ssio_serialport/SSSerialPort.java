/*
 * Declares Java entry points into the native library ssio_serialport for serial port work. open
 * takes a device path and line settings and returns an int handle, which the other calls take as
 * fd, except getBuildNumber. All methods are static and native, so the class holds no state of its
 * own. The static initializer loads the library when the class is first initialized, before any of
 * these methods can run.
 */
package com.torvetec.ssio.ssio_serialport;

/**
 * 通用JNI based Java串口操作工具类（只向操作系统应用层提供Java基础数据类型）
 */
public final class SSSerialPort {

    /**
     * 串口基础操作
     */
    public static native int    open    (String devpath, int baudrat, int databit, int stopbit, int parity, int flow);
    /**
     * Each setter changes one line setting on an already opened handle and returns a boolean
     * result.
     */
    public static native boolean setBaudRate    (int fd, int baudrat);
    public static native boolean setStopBits    (int fd, int stopbit);
    public static native boolean setParity      (int fd, int parity);
    public static native boolean setDataBits    (int fd, int databit);
    public static native boolean setFlowControl (int fd, int flow);
    public static native boolean setModemStatusDTR (int fd, int sig);
    public static native boolean setModemStatusRTS (int fd, int sig);
    public static native int    getBaudRate(int fd);
    public static native int    getStopBits(int fd);
    public static native int    getParity(int fd);
    public static native int    getDataBits(int fd);
    public static native int    getFlowControl(int fd);
    public static native int    getModemStatusCTS(int fd);
    public static native int    getModemStatusDSR(int fd);
    public static native int    getModemStatusDCD(int fd);
    public static native int    getModemStatusDTR(int fd);
    public static native int    getModemStatusRI (int fd);
    public static native int    getModemStatusRTS(int fd);
    /**
     * The size is passed apart from buf, so the caller picks how much of the array is read or
     * written.
     */
    public static native int    read        (int fd, byte[] buf, int size, int timeout);
    public static native int    write       (int fd, byte[] buf, int size, int timeout);
    public static native void   close       (int fd);

    /**
     * 串口驱动的其它操作
     */
    public static native boolean drain      (int fd);
    /**
     * The que, action and duration values are plain ints handed to the native side with no
     * checking in Java.
     */
    public static native boolean flush      (int fd, int que);
    public static native boolean sendbreak  (int fd, int duration);
    public static native boolean flow       (int fd, int action);
    public static native int    getBuildNumber();



    // 动态库引用
    static {
        // This runs once, when the class is initialized, so the library is bound before the first
        // native call.
        System.loadLibrary("ssio_serialport");    // 库名须与native库文件名一致,否则会出现java.lang.UnsatisfiedLinkError.
    }
}
