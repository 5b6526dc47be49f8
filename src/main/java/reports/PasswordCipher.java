/*
 * Both directions build a new AES cipher in ECB mode with PKCS5 padding over the same fixed key.
 * They convert between bytes and text with UTF-8 and unwrapped Base64, so encrypt returns a single
 * line that decrypt accepts.
 */
package reports;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored FTP password (AES, Base64 text) and decrypts it for the login. A value that
 * was never encrypted fails to decrypt with an exception, which the callers catch.
 */
public class PasswordCipher {
    private static final SecretKeySpec KEY = new SecretKeySpec("NumberPosFtpKey!".getBytes(StandardCharsets.UTF_8), "AES");

    public String encrypt(String texto) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KEY);
        return Base64.encodeToString(cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String texto) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, KEY);
        // Text that is not valid Base64, or that has the wrong length or padding, makes decode or
        // doFinal throw.
        return new String(cipher.doFinal(Base64.decode(texto, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
