package com.jm.gzb.utils;

import android.util.Base64;

import com.jm.toolkit.exception.AesException;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesBase64Cipher {

    /**
     * AES/CBC/PKCS5Padding with the Base64-decoded key (16, 24 or 32 bytes); the IV is the key's
     * first 16 bytes. The result is Base64 without line breaks.
     */
    public static String encrypt(String text, String keyBase64) throws AesException {
        try {
            byte[] key = Base64.decode(keyBase64, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = new byte[16];
            System.arraycopy(key, 0, iv, 0, 16);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new AesException("encrypt failed", e);
        }
    }
}
