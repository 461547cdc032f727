/*
 * Abstract view of a loaded license, covering validity, days until expiry and named features,
 * handed out as one shared instance created on the first call to getInstance. Once the instance
 * exists, the path passed on later calls is ignored, so the first caller decides which license
 * file every user sees.
 */
package com.evvelix.license.floating.server;

import java.security.GeneralSecurityException;

public abstract class LicenseManager {
    /** Unique package class instantiation (singleton pattern) */
    private static LicenseManager instance = null;

    /**
     * Create a single LicenseManager object for the lifetime of the
     * application.
     *
     * The class allows a single instance of the License to be used.
     * Which means that the concept of having a License Per Class cannot
     * be implemented (easily..).
     */
    public static final synchronized LicenseManager getInstance(String licenseFilePath) throws LicenseNotFoundException {
	// Being synchronized on the class, concurrent first calls create a single LicenseManagerImpl;
	// if its constructor throws LicenseNotFoundException, instance stays null and the next call
	// tries again.
	if ( instance == null ) {
	    instance = new LicenseManagerImpl(licenseFilePath);
	}
	return instance;
    }

    /**
     * Verifies whether the license was ok or not.
     * @return true if the license is ok, false otherwise
     */
    public abstract boolean isValid() throws GeneralSecurityException;

    /**
     * Delivers the number of days left until the license will expire
     *
     * @return int the number of days left, 0 if the license never expires,
     *              -1 if no expiration is given.
     */
    public abstract int daysLeft();

    /**
     * Gets the feature with the given name.
     */
    public abstract String getFeature(String name);

}
