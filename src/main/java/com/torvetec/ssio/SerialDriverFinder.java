/*
 * Reads the kernel's tty driver table and creates one device scanner for each line whose last
 * field is "serial", using that line's node-path field as the prefix. On a read error it returns
 * the scanners collected up to that point.
 */
package com.torvetec.ssio;

import android.util.Log;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Vector;

abstract public class SerialDriverFinder
{
    public static Vector<SerialDeviceScanner> listDrivers()
    {
        Vector<SerialDeviceScanner> scanners = new Vector<SerialDeviceScanner>();
        try {
            // Parse each line of /proc/tty/drivers
            LineNumberReader r = new LineNumberReader(new FileReader("/proc/tty/drivers"));
            String l;
            while ((l = r.readLine()) != null) {
                // The driver name is taken from the fixed-width first column
                String driver_name = l.substring(0, 0x15).trim();
                String[] w = l.split(" +");
                // Counting from the end, the fourth-last field is the node path; for example,
                // "serial /dev/ttyS 4 64-111 serial" yields /dev/ttyS.
                if ((w.length >= 5) && (w[w.length - 1].equals("serial"))) {
                    Log.d("SSSerialPortFinder", "Found new driver " + driver_name + " on " + w[w.length - 4]);
                    scanners.add(new SerialDeviceScanner(w[w.length - 4]));
                }
            }
            r.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return scanners;
    }
}
