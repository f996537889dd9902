/*
 * Encrypts and decrypts whole files with a DES key built from FileUtil.getCipherKey().
 * createDefault is the only way to get an instance: it builds the key, then creates one encrypt
 * and one decrypt Cipher that every stream call on that instance shares. Encryption happens while
 * reading through a CipherInputStream, and decryption happens while writing through a
 * CipherOutputStream. Stream errors are logged, not thrown, so callers get no failure signal
 * beyond the log.
 */
package com.dradenix.moweather.util;

import com.dradenix.moweather.util.log.MojiLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    private static final String TAG = CipherUtil.class.getSimpleName();
    
    private Cipher encryptCipher;
    
    private Cipher decryptCipher;
    
    private static AlgorithmParameterSpec paramSpec = null;
    
    public static CipherUtil createDefault() {
        CipherUtil c = new CipherUtil();
        c.initCiphers("DES/ECB/PKCS7Padding", c.buildKey(FileUtil.getCipherKey()));
        return c;
    }
    
    /**
     * Forces any string into the 8 bytes DES needs: "abc" becomes a,b,c,0,0,0,0,0, and bytes past
     * the eighth are dropped, so keys sharing their first 8 bytes are equal.
     */
    public Key buildKey(String key) {
        byte[] keyOrigin = key.getBytes();
        byte[] bytes = new byte[8];
        for(int i=0;i<bytes.length;i++) {
            if(i < keyOrigin.length) {
                bytes[i] = keyOrigin[i];
            }else {
                bytes[i] = 0;
            }
        }
        SecretKeySpec secretKey = new SecretKeySpec(bytes, "DES");
        return secretKey;
    }

    /**
     * Any failure here is only logged, so an instance can come back without usable ciphers.
     */
    public void initCiphers(String algorithmString, Key key) {
        try {
            encryptCipher = Cipher.getInstance(algorithmString);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            
            decryptCipher = Cipher.getInstance(algorithmString);
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (Exception e) {
            MojiLog.error(TAG, "init Cipher error", e);
        }
    }
    
    /**
     * Only a missing input file reaches the caller; errors during encryption are logged inside
     * encryptStream.
     */
    public void encryptFile(String inFilename, String outFilename) throws FileNotFoundException {
        InputStream in = new FileInputStream(inFilename);
        encryptStream(in, outFilename);
    }
    
    /**
     * A null stream is ignored. The given stream is closed here, so callers must not reuse it.
     */
    public void encryptStream(InputStream in, String outFilename) {
        if (null != in) {
            CipherInputStream cIn = null;
            OutputStream out = null;
            try {
                // Each read pulls ciphertext out of the cipher; the last padded block only appears
                // when the source reaches end of stream.
                cIn = new CipherInputStream(in, encryptCipher);
                out = new FileOutputStream(outFilename);
                byte[] buffer = new byte[1024];
                int r;
                while ((r = cIn.read(buffer)) != -1) {
                    out.write(buffer, 0, r);
                }
                out.flush();
            } catch (Exception ex) {
                MojiLog.error(TAG, "do Encrypt File", ex);
            } finally {
                try {
                    if (null != out) {
                        out.close();
                    }
                    if (null != in) {
                        in.close();
                    }
                    if (null != cIn) {
                        cIn.close();
                    }
                } catch (IOException e) {
                    MojiLog.error(TAG, "Close Encrypt file error", e);
                }
            }
        }
    }

    public void decryptFile(String inFilename, String outFilename) throws Exception {
        InputStream in = new FileInputStream(inFilename);
        decryptStream(in, outFilename);
    }
    
    /**
     * Writes plaintext to outFilename; a null stream writes nothing, and the given stream is
     * closed here.
     */
    public void decryptStream(InputStream in, String outFilename) {
        MojiLog.debug(TAG, "解密文件：" + outFilename);
        if (null != in) {
            CipherOutputStream out = null;
            BufferedInputStream bIn = null;
            try {
                bIn = new BufferedInputStream(in);
                out = new CipherOutputStream(new FileOutputStream(new File(outFilename)), decryptCipher);
                byte[] buffer = new byte[1024];
                int r;
                while ((r = bIn.read(buffer)) != -1) {
                    out.write(buffer, 0, r);
                }
                // Closing the CipherOutputStream finishes the cipher and writes the last unpadded
                // block; skipping it would drop the file's tail.
                out.close();
                bIn.close();
                in.close();
            } catch (Exception e) {
                MojiLog.debug(TAG, "解密文件以及拷贝setting文件时出错!  do Decrypt File:" + outFilename, e);
            } finally {
                try {
                    if (null != in) {
                        in.close();
                    }
                    if (null != bIn) {
                        bIn.close();
                    }
                } catch (IOException e) {
                    MojiLog.error(TAG, "Close Decrypt file error", e);
                }
            }
        }
    }
    
    /**
     * Private, so instances only come from createDefault with their ciphers already set up.
     */
    private CipherUtil() {

    }

}
