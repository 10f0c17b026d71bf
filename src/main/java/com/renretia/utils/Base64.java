/*
 * Encodes bytes three at a time into four alphabet characters. Decodes by gathering 6-bit values
 * into 24-bit groups and writes the trailing partial group by hand. Neither method reads flags.
 */
package com.renretia.utils;

import java.io.ByteArrayOutputStream;

/**
 * Base64 as android.util.Base64 does it with the DEFAULT flag (0), the only one used: the
 * encoder writes lines of 76 characters, each ended by "\n", and decoding skips white space.
 */
public class Base64 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encodeToString(byte[] input, int flags) {
        StringBuilder sb = new StringBuilder();
        int lineLength = 0;
        for (int i = 0; i < input.length; i += 3) {
            // A missing second or third byte stays zero in the 24-bit group; the equal signs below
            // mark its place.
            int bits = (input[i] & 0xff) << 16;
            if (i + 1 < input.length)
                bits |= (input[i + 1] & 0xff) << 8;
            if (i + 2 < input.length)
                bits |= input[i + 2] & 0xff;
            sb.append(ALPHABET.charAt(bits >> 18 & 63)).append(ALPHABET.charAt(bits >> 12 & 63));
            sb.append(i + 1 < input.length ? ALPHABET.charAt(bits >> 6 & 63) : '=');
            sb.append(i + 2 < input.length ? ALPHABET.charAt(bits & 63) : '=');
            lineLength += 4;
            // 76 characters are 19 groups, which is 57 input bytes per line. For example, 5 bytes
            // give 8 characters, the last one "=", plus the closing newline.
            if (lineLength == 76) {
                sb.append('\n');
                lineLength = 0;
            }
        }
        if (lineLength > 0)
            sb.append('\n');
        return sb.toString();
    }

    /**
     * Padding is optional; any character outside the alphabet other than white space and the
     * trailing "=" throws Base64DataException.
     */
    public static byte[] decode(String str, int flags) throws Base64DataException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        boolean padding = false;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isWhitespace(ch))
                continue;
            if (ch == '=') {
                padding = true;
                continue;
            }
            int value = ALPHABET.indexOf(ch);
            // After an "=", only white space or more "=" may follow.
            if (value < 0 || padding)
                throw new Base64DataException("bad base-64");
            bits = bits << 6 | value;
            if (++count == 4) {
                // ByteArrayOutputStream.write keeps only the low 8 bits, so the shifts need no
                // masking.
                out.write(bits >> 16);
                out.write(bits >> 8);
                out.write(bits);
                bits = 0;
                count = 0;
            }
        }
        // Leftover characters: one holds 6 bits, too few for a byte; two hold 12 bits and give one
        // byte; three hold 18 bits and give two bytes, with the spare low bits dropped by the
        // shifts.
        if (count == 1)
            throw new Base64DataException("bad base-64");
        if (count == 2) {
            out.write(bits >> 4);
        } else if (count == 3) {
            out.write(bits >> 10);
            out.write(bits >> 2);
        }
        return out.toByteArray();
    }
}
