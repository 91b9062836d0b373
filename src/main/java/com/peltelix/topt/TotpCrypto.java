package com.peltelix.topt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Key forms for the one-time codes. A TOTP key is shown and stored in base32 (RFC 4648), and
 * TotpGenerator takes it in hex: transform(transform(key, 1), 0) turns the one into the other.
 */
public class TotpCrypto {

    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final String HEX = "0123456789ABCDEF";

    private TotpCrypto() {
    }

    /**
     * mode 1 decodes base32 text (case and '=' padding ignored) into its bytes, one char per byte;
     * mode 0 writes the bytes of such a string (one per char) as hex.
     *
     * @throws IOException for text that is not of the form the mode reads
     */
    public static String transform(String input, int mode) throws IOException {
        if (mode == 1) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int buffer = 0;
            int bits = 0;
            for (char c : input.toUpperCase().toCharArray()) {
                if (c == '=') continue;
                int value = BASE32.indexOf(c);
                if (value < 0) throw new IOException("Not base32: " + c);
                buffer = (buffer << 5) | value;
                bits += 5;
                if (bits >= 8) {
                    bytes.write(buffer >> (bits - 8));
                    bits -= 8;
                }
            }
            StringBuilder out = new StringBuilder();
            for (byte b : bytes.toByteArray()) out.append((char) (b & 0xff));
            return out.toString();
        }
        if (mode == 0) {
            StringBuilder out = new StringBuilder();
            for (char c : input.toCharArray()) {
                if (c > 0xff) throw new IOException("Not a byte: " + (int) c);
                out.append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0xf));
            }
            return out.toString();
        }
        throw new IOException("Unknown mode " + mode);
    }
}
