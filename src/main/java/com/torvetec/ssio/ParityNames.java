package com.torvetec.ssio;

/**
 * Names of the one-based parity codes in SerialConnectionInfo; 0 is an unknown code.
 */
public abstract class ParityNames
{
    public static String nameOf(int parity)
    {
        switch (parity) {
            case 1: return "None";
            case 2: return "Odd";
            case 3: return "Even";
            case 4: return "Mark";
            case 5: return "Space";
        }
        return "Unknown";
    }
}
