/*
 * Holds no state and cannot be instantiated. Every call is handed in full to CertificateCoder, so
 * the key and the cipher settings are changed there, and its exceptions reach the caller
 * unchanged.
 */
package com.dradenix.moweather.util;

import android.content.Context;

/**
 * RSA加密
 * <p>
 * Encrypts with the public key of the app's certificate asset, the one CertificateCoder uses.
 */
public class RsaEncryptor {

    private RsaEncryptor() {
    }

    /**
     * RSA/ECB/PKCS1 encryption of text with the certificate's public key, as Base64.
     *
     * @throws Exception when the certificate asset is missing or unreadable, or encryption fails
     */
    public static String encryptByPublicKey(String text, Context context) throws Exception {
        return CertificateCoder.encryptWithCertificate(text, context);
    }
}
