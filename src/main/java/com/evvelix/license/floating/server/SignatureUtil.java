/*
 * Checks a license's signature: the text's UTF-8 bytes are verified with SHA1withDSA against a DSA
 * key rebuilt from its X.509 encoding.
 */
package com.evvelix.license.floating.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies the DSA signatures of licenses.
 */
public class SignatureUtil {
    /**
     * Verifies the SHA1withDSA signature of the UTF-8 bytes of the given text.
     * @param text the signed text
     * @param signature the signature
     * @param publicKey the X.509 encoded DSA public key
     * @return true if the signature is good, false otherwise
     */
    public static boolean verify(String text, byte[] signature, byte[] publicKey) throws GeneralSecurityException {
	Signature verifier = Signature.getInstance("SHA1withDSA");
	// A fresh verifier per call leaves no state between calls; a key that is not an X.509 DSA
	// encoding throws a GeneralSecurityException here.
	verifier.initVerify(KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(publicKey)));
	verifier.update(text.getBytes(StandardCharsets.UTF_8));
	return verifier.verify(signature);
    }
}
