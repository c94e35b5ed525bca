package com.ixraro.utsuniplugin.scannercode.util;

public class ByteUtils {

    /**
     * Parses two hex characters per byte; an odd trailing character is dropped, e.g. "0A1" gives
     * one byte, 0x0A.
     */
    public static byte[] hexStringToByteArr(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.valueOf(hex.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return result;
    }

    public static String byteArrToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero, e.g. 0x05
            // becomes "105", then "05".
            String hex = Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1);
            sb.append(hex);
        }
        return sb.toString().toUpperCase();
    }
}
