// Stand-in for the maker's base library: AES text encryption and HMAC signatures with the manifest's AES_KEY.
package com.appbox.baseutils;

import android.content.Context;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    private static final AesUtils INSTANCE = new AesUtils();
    private static final String MODE = "AES/CBC/PKCS5Padding";
    private static byte[] key;

    public static AesUtils getInstance() {
        return INSTANCE;
    }

    public void initAes(Context context) {
        key = PackageDataUtils.meta(context, "AES_KEY").getBytes(StandardCharsets.UTF_8);
    }

    // Output: Base64 of a random 16-byte IV followed by the ciphertext.
    public static String encrypt(String text) {
        try {
            Cipher c = Cipher.getInstance(MODE);
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] body = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(c.getIV(), 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String text) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher c = Cipher.getInstance(MODE);
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSignature(String path, String et, String nonce) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return String.format("%064x", new BigInteger(1, mac.doFinal((path + et + nonce).getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            return null;
        }
    }
}
