package com.torvetec.ssio;

public abstract class SerialOptionIndex
{
    // Convert a one-based serial option value to a zero-based index.
    public static int toZeroBased(int option)
    {
        // A value of 0 throws a NullPointerException.
        if (option == 0) {
            throw null;
        }
        return option - 1;
    }
}
