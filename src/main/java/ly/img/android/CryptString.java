/*
 * Encrypts and decrypts strings with DES under a fixed embedded key, and carries the ciphertext as
 * unpadded Base64 text. Each call builds a fresh Cipher through getCipher, so the two methods
 * share no state and invert each other. On any failure either method returns its input unchanged.
 */
package ly.img.android;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * licence controlling crypt
 */
public class CryptString {
    private static final String MODE = "DES";
    private static final String KEY = "Dkeamewmdwedu32ne982dwdsadase3242";
    /**
     * Padding is left off when encoding, so decoding must use the same flag to accept the
     * shortened text.
     */
    private static final int BASE64_FLAGS = Base64.NO_PADDING;

    /**
     * @param data input string
     * @return decrypted string
     */
    public static String decrypt(String data){
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
            // Text that is not valid Base64 throws here and falls through to returning the input.
            byte[] encData = Base64.decode(data, BASE64_FLAGS);

            // The bytes become text in the platform default charset, the same one encrypt uses in
            // getBytes.
            return new String(cipher.doFinal(encData));
        } catch(Exception e){
            // Any exception, including a wrong key or corrupt ciphertext, yields the input itself,
            // so a failure looks like an ordinary result.
            return data;
        }
    }

    /**
     * @param data input string
     * @return encrypted string
     */
    public static String encrypt(String data){
        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
            byte[] encData = cipher.doFinal(data.getBytes());

            return Base64.encodeToString(encData, BASE64_FLAGS);
        } catch (Exception e){
            // A null input throws on getBytes and so comes back as null.
            return data;
        }
    }

    /**
     * @param mode Cipher mode (encrypt, decrypt)
     * @return  Cipher
     * @throws Exception
     */
    private static Cipher getCipher (int mode) throws Exception {
        Key aesKey = new SecretKeySpec(KEY.getBytes(), MODE);
        Cipher cipher = Cipher.getInstance(MODE);
        cipher.init(mode,aesKey);
        return cipher;
    }
}
