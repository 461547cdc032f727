/*
 * Checked exception that loadLicense throws, wrapping the IOException from reading the file.
 */
package com.evvelix.license.floating.server;

/**
 * Thrown when the license file can't be read.
 */
public class LicenseNotFoundException extends Exception {
    public LicenseNotFoundException(String message, Throwable cause) {
	super(message, cause);
    }
}
