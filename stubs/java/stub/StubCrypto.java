// Stand-in for the broker's trading server: the value cipher it shares with the app.
package stub;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5Padding with the shared key, as standard Base64 text (the app's Encrypt/Decrypt). */
public final class StubCrypto {
    public static final String KEY = "TickKseMobile#16";

    private StubCrypto() {
    }

    public static String enc(String s) {
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, s.getBytes(StandardCharsets.UTF_8)));
    }

    /** Returns null when the text is missing or not a valid encrypted value. */
    public static String dec(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            // A raw '+' that reached the query unescaped was turned into a space by URL decoding.
            return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(s.replace(' ', '+'))),
                    StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
