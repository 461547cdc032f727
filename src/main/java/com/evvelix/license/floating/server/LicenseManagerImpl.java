/*
 * Concrete license manager: loads a License from a file, keeps a verification key converted from
 * hex text, and answers validity, expiry and feature queries from that license. Validity is a
 * signature check of the license's formatted text against the key, and daysLeft turns the
 * expiration text into whole days.
 */
package com.evvelix.license.floating.server;

import java.security.GeneralSecurityException;
import java.util.Date;

public class LicenseManagerImpl extends LicenseManager {
    /**
     * Hex text of the verification key, converted to bytes once in the constructor by
     * ByteHex.convert.
     */
    private static final String PUBLIC_KEY = 
	"308201B73082012C06072A8648CE3804013082011F02818100FD7F53811D" +
	"75122952DF4A9C2EECE4E7F611B7523CEF4400C31E3F80B6512669455D40" +
	"2251FB593D8D58FABFC5F5BA30F6CB9B556CD7813B801D346FF26660B76B" +
	"9950A5A49F9FE8047B1022C24FBBA9D7FEB7C61BF83B57E7C6A8A6150F04" +
	"FB83F6D3C51EC3023554135A169132F675F3AE2B61D72AEFF22203199DD14" +
	"801C70215009760508F15230BCCB292B982A2EB840BF0581CF502818100F7" +
	"E1A085D69B3DDECBBCAB5C36B857B97994AFBBFA3AEA82F9574C0B3D07826" +
	"75159578EBAD4594FE67107108180B449167123E84C281613B7CF09328CC8A" +
	"6E13C167A8B547C8D28E0A3AE1E2BB3A675916EA37F0BFA213562F1FB627A" +
	"01243BCCA4F1BEA8519089A883DFE15AE59F06928B665E807B552564014C3B" +
	"FECF492A038184000281805D64A2973348632CBDF0EBD2F4009E9407533E70" +
	"BBED57B3BFF8C323406BE5F6303CACDCF5A9C1D18D004B2472C857FC2C7CB6" +
    "446CA0C08825B8DB3D357A0FDA2E7C82638833D6511929FBC68E1D7194DF1C" +
    "331C13C15BF27471D7B4ACD3A140B34041FC40A20CBDFF3682E922F1F8131A" +
    "8B288CBC5C040EB22DE790787C7EC1";
    
    /**
     * 86,400,000 milliseconds per day.
     */
    private static final int MS_A_DAY = (24*60*60*1000);

    /** License Key used to verify the license */
    private byte[] key;
    private License lic = null;
    
    protected LicenseManagerImpl(String licenseFilePath) throws LicenseNotFoundException {
	super();
    // A LicenseNotFoundException from loading leaves the constructor, so no instance is created
    // without a loaded license.
    lic = License.loadLicense(licenseFilePath);
	// If conversion throws, the stack trace is printed and key keeps its default null.
	try {
	    key = ByteHex.convert(PUBLIC_KEY);
	} catch ( Exception e ) {
	    e.printStackTrace();
	}
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isValid() throws GeneralSecurityException {
	String signature = lic.getSignature();
	// A missing or blank signature is reported invalid without calling SignatureUtil.verify.
	if(signature == null || signature.trim().length()==0){
	    return false;
	}
	boolean valid =
	    SignatureUtil.verify(lic.format(),ByteHex.convert(signature),key);
	return valid;
    }

    /**
     * {@inheritDoc}
     */
    public int daysLeft() {
	String expiration = lic.getExpiration();

	if ( expiration == null ) {
	    return -1;
	}

	// no expiration date or "never" means that we will
	// never run out of trial period
	if ( ( expiration.trim().length() == 0 )
	     || ( expiration.indexOf("never") != -1) ) {
	    return 0;
	}

	Date licDate = DateParser.toUtilDate(expiration);
	long time = licDate.getTime() - System.currentTimeMillis();
	// Integer division truncates and 1 is added; e.g. 36 hours left gives 1+1 = 2 days, and 10
	// hours left gives 1+0 = 1.
	int days = 1+(int)(time/MS_A_DAY);
	
	return days;
    }

    /**
     * {@inheritDoc}
     */
    public String getFeature(String name) {
	return lic.getFeature(name);
    }
    
}
