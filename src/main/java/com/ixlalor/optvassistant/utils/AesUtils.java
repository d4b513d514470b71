/*
 * Decrypts AES data in two forms: Base64 GCM input under a text key with a fixed built-in IV, or
 * hex-encoded CBC input with a hex key and IV.
 */
package com.ixlalor.optvassistant.utils;

import android.util.Base64;

import com.ixlalor.tv.util.TvLog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: AES加解密
 */
public class AesUtils {
    /**
     * AES解密
     */
    public static String decryptAes(String data, String secretKey) throws Exception {

        // The key bytes come from the platform default charset, and there must be 16, 24 or 32 of
        // them or init throws.
        byte[] dataBytes = Base64.decode(data, Base64.DEFAULT);
        byte[] aesBytes = secretKey.getBytes();

        SecretKeySpec secretKeySpec = new SecretKeySpec(aesBytes, "AES");

        // Fixed Base64 text decoded into the IV bytes, so every call uses the same IV.
        byte[] ivBytes = "MTYtQnl0ZXMtLVN0cmluZw==".getBytes();
        ivBytes = Base64.decode(ivBytes, Base64.DEFAULT);

        IvParameterSpec iv = new IvParameterSpec(ivBytes);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKeySpec, iv);
        // GCM input must end with its authentication tag; if the tag does not match, doFinal
        // throws and the exception reaches the caller.
        byte[] bytes = cipher.doFinal(dataBytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * AESCBC解密
     */
    public static byte[] decryptAesCbc(String AES_KEY, String AES_IV, String data) {
        byte[] originalKey = OptvUtils.hexToBytes(AES_KEY);
        byte[] originalIV = OptvUtils.hexToBytes(AES_IV);
        byte[] input = OptvUtils.hexToBytes(data);
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(originalKey, "AES");
            IvParameterSpec iv_spec = new IvParameterSpec(originalIV);
            Cipher cip = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cip.init(Cipher.DECRYPT_MODE, secretKeySpec, iv_spec);
            // Failures in key setup or decryption are logged and return null; the hex conversions
            // above run outside the try.
            return cip.doFinal(input).clone();
        } catch (Exception e) {
            TvLog.logError("AESUtil", "doAesCbc ERROR: " + e);
            return null;
        }
    }
}
