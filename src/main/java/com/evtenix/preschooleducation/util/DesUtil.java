/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using the same constant
 * IV in both directions so that one method's output is the other's input. The key's bytes build
 * the DESKeySpec. Ciphertext travels as Android Base64 text. Any failure is printed and the input
 * string is returned unchanged instead of throwing.
 */
package com.evtenix.preschooleducation.util;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {

    /**
     * 解密
     */
    public static String decrypt(String key, String content) {
        // Null or empty input gives null, without touching the key.
        if (content == null || TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            // DESKeySpec uses the first 8 bytes of the key and throws InvalidKeyException for a
            // shorter key, and a null key throws a NullPointerException; both are caught below,
            // and the method then returns content as it was given.
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(("12345678").getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // Base64 is decoded before the cipher runs, so bad Base64 or a wrong key both end in
            // the catch and return the ciphertext unchanged.
            byte[] rawData = Base64.decode(content.getBytes(), Base64.DEFAULT);
            byte[] dest = cipher.doFinal(rawData);
            // The bytes become a String in the platform default charset, matching the getBytes()
            // used in encrypt.
            return new String(dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 加密
     */
    public static String encrypt(String key, String content) {
        // Unlike decrypt, an empty string is still encrypted, which yields one block of padding.
        if (content == null) {
            return null;
        }
        try {
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(("12345678").getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] encryData = cipher.doFinal(content.getBytes());
            // Base64.DEFAULT wraps long output and ends it with a newline, and decrypt's DEFAULT
            // decoding accepts that.
            return Base64.encodeToString(encryData, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

}
