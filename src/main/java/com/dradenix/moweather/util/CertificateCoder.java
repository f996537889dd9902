/*
 * Encrypts a string with the RSA public key of the X.509 certificate stored in the app assets as
 * mojicert.cer, then passes the cipher bytes through toBase64 to get a printable string.
 */
package com.dradenix.moweather.util;

import android.content.Context;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

public abstract class CertificateCoder {
	public static String toBase64(byte[] result) {
		return Base64.a(result, 0);
	}
	/**
	 * The certificate is read again on every call; the stream is closed once the certificate is
	 * parsed, since only its public key is needed afterwards.
	 */
	public static String encryptWithCertificate(String str, Context cx) throws Exception {
		CertificateFactory cff = CertificateFactory.getInstance("X.509");
		InputStream in = cx.getAssets().open("mojicert.cer");
		Certificate cf = cff.generateCertificate(in);
		in.close();
		PublicKey k = cf.getPublicKey();
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, k);
		// With PKCS1 padding, RSA can only encrypt inputs at least 11 bytes shorter than the key
		// modulus, so longer strings make doFinal throw.
		byte[] result = c.doFinal(str.getBytes());
		return toBase64(result);
	}
}
