package com.torvetec.ssio;

/**
 * Names of the one-based flow-control codes in SerialConnectionInfo; 0 is an unknown code.
 */
public abstract class FlowControlNames
{
    public static String nameOf(int flowControl)
    {
        switch (flowControl) {
            case 1: return "None";
            case 2: return "RTS/CTS";
            case 3: return "XON/XOFF";
            case 4: return "DTR/DSR";
        }
        return "Unknown";
    }
}
