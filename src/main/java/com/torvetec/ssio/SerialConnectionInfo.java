/*
 * Serial port settings read by the serial stream's open. Parity, stop bits and flow control are
 * one-based options that open converts to zero-based indexes, so a 0 in any of them makes the open
 * fail.
 */
package com.torvetec.ssio;

final public class SerialConnectionInfo extends IoConnectionInfo
{
    public String devicePath = null;
    public int baudRate = 9600;
    public int dataBits = 8;
    public int parity = 1;
    public int stopBits = 1;
    public int flowControl = 1;

    @Override
    public String toString()
    {
        return "SSSerialPortIOConnectionInfo{" +
            "device=" + devicePath +
            ", baudrate=" + baudRate +
            ", databits=" + dataBits +
            ", parity=" + ParityNames.nameOf(parity) +
            ", stopbits=" + StopBitsNames.nameOf(stopBits) +
            ", flowcontrol=" + FlowControlNames.nameOf(flowControl) +
            '}';
    }
}
