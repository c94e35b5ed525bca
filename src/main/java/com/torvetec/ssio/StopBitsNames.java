package com.torvetec.ssio;

/**
 * Names of the one-based stop-bit codes in SerialConnectionInfo; 0 is an unknown code.
 */
public abstract class StopBitsNames
{
    public static String nameOf(int stopBits)
    {
        switch (stopBits) {
            case 1: return "1";
            case 2: return "1.5";
            case 3: return "2";
        }
        return "Unknown";
    }
}
