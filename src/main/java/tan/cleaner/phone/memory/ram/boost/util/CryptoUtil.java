package tan.cleaner.phone.memory.ram.boost.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the bodies exchanged with the config and stats servers: UTF-8 text in Base64.
 */
public class CryptoUtil {

    /**
     * NO_WRAP leaves out line breaks, so the encoded body is always a single line.
     */
    public static String encrypt(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String encoded) {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String MD5Encode(String source) {
        return AppUtils2.MD5Encode(source);
    }
}
