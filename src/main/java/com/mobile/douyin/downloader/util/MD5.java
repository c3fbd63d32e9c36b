/*
 * Returns the lowercase hex MD5 digest of a string, or an empty string for null or empty input or
 * when MD5 is unavailable.
 */
package com.mobile.douyin.downloader.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The text is encoded with the platform default charset before hashing.
            byte[] digest = messageDigest.digest(text.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a signed byte into 0 to 255, and one-digit results get a leading
                // zero, so byte -1 gives "ff" and 10 gives "0a"; a 16-byte digest therefore always
                // yields 32 characters.
                String shaHex = Integer.toHexString(b & 0xFF);
                if (shaHex.length() == 1) {
                    builder.append('0');
                }
                builder.append(shaHex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
