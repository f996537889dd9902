/*
 * Names the image loader's disk-cache files by hashing each image URI with MD5 and writing the
 * 16-byte digest as 32 uppercase hex characters, so equal URIs map to equal file names.
 */
package com.dradenix.moweather.util;

import com.dradenix.moweather.util.log.MojiLog;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.security.MessageDigest;

public class MojiMD5FileName implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        MojiLog.debug("tl", "imageUri = " + imageUri);
        byte[] b = null;
        try {
            // 创建一个提供信息摘要算法的对象，初始化
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII URIs depends on
            // that charset.
            algorithm.update(imageUri.getBytes());
            // 计算摘要
            b = algorithm.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String filename = bytesToHex(b);
        MojiLog.debug("tl", "filename = " + filename);
        return filename;
    }

    private static String bytesToHex(byte[] bytes) {
        String md5Str = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking gives 0 to 255; a single-digit value gets a leading zero so each byte takes
            // two characters, for example 10 becomes 0A.
            int value = bytes[i] & 0xFF;

            String str = Integer.toHexString(value);
            if (str.length() == 1) {
                md5Str += "0" + str;
            } else {
                md5Str += str;
            }
        }

        return md5Str.toUpperCase();
    }
}
