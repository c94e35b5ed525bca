/*
 * Lists the device nodes in /dev whose absolute path starts with a given prefix, such as one taken
 * from a tty driver entry, and logs each match. If /dev cannot be listed the result is empty; if
 * an error occurs part way, it holds the matches found so far.
 */
package com.torvetec.ssio;

import android.util.Log;

import java.io.File;
import java.util.Vector;

final public class SerialDeviceScanner {
    public final String devicePrefix;

    public SerialDeviceScanner(String prefix)
    {
        devicePrefix = prefix;
    }

    public Vector<File> listDevices()
    {
        Vector<File> devices = new Vector<File>();
        try {
            // List the device nodes under /dev that match the prefix
            File[] files = new File("/dev").listFiles();
            if (files != null) {
                int i = 0;
                while (i < files.length) {
                    // The full path is compared, so the prefix must itself begin with /dev; for
                    // example, /dev/ttyS matches /dev/ttyS0 and /dev/ttyS1.
                    if (files[i].getAbsolutePath().startsWith(devicePrefix)) {
                        Log.d("SSSerialPortFinder", "Found new device: " + files[i]);
                        devices.add(files[i]);
                    }
                    ++i;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return devices;
    }
}
