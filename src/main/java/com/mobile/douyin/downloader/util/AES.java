package com.mobile.douyin.downloader.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the device parameters sent to the app server, which holds the same key and IV.
 */
public class AES {
    private static final byte[] KEY = "wdy-device-key16".getBytes();
    private static final byte[] IV = "wdy-device-iv-16".getBytes();

    public static byte[] AES_cbc_encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }
}
