/*
 * Converts bytes to lowercase hexadecimal text, two characters per byte, high nibble first.
 */
package com.microsoft.azure.engagement.service;

/**
 * Lowercase hex text of bytes.
 */
public class HexEncoder
{
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /** The first length bytes of data, two characters each. */
    public static String encode(byte[] data, int length)
    {
        char[] out = new char[length * 2];
        for (int i = 0; i < length; i++)
        {
            // The shift keeps the byte's sign, so the mask is needed. For example, 0xA5 (-91)
            // shifted gives -6, masking gives 10, and the character is 'a'. The low nibble gives
            // 5, so the pair is "a5".
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }
}
