/*
 * Reads a license file line by line into a signature and an ordered map of the remaining lines,
 * then rebuilds the signed text from that map with format. The map keeps file order, which is what
 * lets format reproduce the text the signer covered. getExpiration and getFeature are plain
 * lookups in the same map.
 */
package com.evvelix.license.floating.server;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A license read from a plain text file of <code>name=value</code> lines.
 * <code>Signature</code> holds the hex of the DSA signature of the other lines,
 * <code>Expiration</code> a <code>yyyy-MM-dd</code> date or <code>never</code>;
 * every other line is a feature. Blank lines and lines beginning with # are skipped.
 */
public class License {
    private static final String SIGNATURE = "Signature";
    private static final String EXPIRATION = "Expiration";

    private String signature = null;
    // every line but the signature, in file order
    private Map<String, String> values = new LinkedHashMap<String, String>();

    /**
     * Reads the license from the given file.
     */
    public static License loadLicense(String licenseFilePath) throws LicenseNotFoundException {
	License license = new License();
	try (BufferedReader reader = new BufferedReader(new FileReader(licenseFilePath))) {
	    String line = null;
	    while ((line = reader.readLine()) != null) {
		// Only the first '=' splits, so "Host Key=a=b" gives name "Host Key" and value "a=b"; a
		// blank line has no '=' and is skipped here.
		int separator = line.indexOf('=');
		if (line.startsWith("#") || separator == -1) {
		    continue;
		}
		String name = line.substring(0, separator);
		String value = line.substring(separator+1);
		if (SIGNATURE.equals(name)) {
		    // With several Signature lines the last one wins.
		    license.signature = value;
		} else {
		    // A repeated name keeps its first position in the map but takes the last value.
		    license.values.put(name, value);
		}
	    }
	} catch (IOException e) {
	    throw new LicenseNotFoundException("Cannot read the license file " + licenseFilePath, e);
	}
	return license;
    }

    public String getSignature() {
	return signature;
    }

    /**
     * Gets the text which the signature covers: every line but the signature,
     * in file order, each as name=value and a new line.
     */
    public String format() {
	StringBuffer text = new StringBuffer();
	for (Map.Entry<String, String> entry : values.entrySet()) {
	    // readLine strips each line's terminator, so a file with \r\n endings still formats with
	    // \n only.
	    text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
	}
	return text.toString();
    }

    public String getExpiration() {
	return values.get(EXPIRATION);
    }

    public String getFeature(String name) {
	return values.get(name);
    }
}
