package com.peltelix.topt;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The time-based one-time code of a key (RFC 6238 over HOTP, RFC 4226, with HMAC-SHA1): the
 * code of the current period, counted from the epoch, with the given number of digits.
 */
public class TotpGenerator {

    private final String issuer;
    private final String account;
    /** The key in hex (see TotpCrypto). */
    private final String key;
    private final int period;
    private final int digits;

    public TotpGenerator(String issuer, String account, String key, int period, int digits) {
        this.issuer = issuer;
        this.account = account;
        this.key = key;
        this.period = period;
        this.digits = digits;
    }

    /** The code for now; "" when the key is not hex. */
    public String generate() {
        return generate(System.currentTimeMillis() / 1000);
    }

    /** The code for the period that holds the given time in seconds. */
    String generate(long seconds) {
        try {
            byte[] secret = new byte[key.length() / 2];
            for (int i = 0; i < secret.length; i++) {
                secret[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "RAW"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(seconds / period).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            StringBuilder code = new StringBuilder(Long.toString(binary % (long) Math.pow(10, digits)));
            while (code.length() < digits) code.insert(0, '0');
            return code.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
