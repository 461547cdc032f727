/*
 * Turns a hex string into bytes and reports bad input as a GeneralSecurityException, so callers
 * that handle signature errors catch it too.
 */
package com.evvelix.license.floating.server;

import java.security.GeneralSecurityException;
import java.util.HexFormat;

/**
 * Converts hex strings to bytes.
 */
public class ByteHex {
    /**
     * Converts the given hex string, two digits a byte, to the bytes it stands for.
     * @throws GeneralSecurityException if the string is not hex
     */
    public static byte[] convert(String hex) throws GeneralSecurityException {
	try {
	    // Example: "00FF" gives {0x00, (byte) 0xFF}; an odd digit count fails like a non-hex
	    // digit.
	    return HexFormat.of().parseHex(hex);
	} catch (IllegalArgumentException e) {
	    throw new GeneralSecurityException("Not a hex string", e);
	}
    }
}
