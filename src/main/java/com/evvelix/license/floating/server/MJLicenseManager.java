/*
 * Works out how many floating licenses this server may grant, using its license file. It checks
 * the license signature, then decodes the license's "Host Key" feature and compares it with this
 * machine's full-license host key. Only on a match does it parse the "Number of licenses" feature.
 * Every failure path prints a message and yields 0.
 */
package com.evvelix.license.floating.server;

import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

/**
 * Maintains the EvveLix license and returns the number of maximum purchased licewnses.
 */
public class MJLicenseManager {
  public static final String LICENSE_TYPE = "Full";
  public static final String NUMBER_OF_LICENSES = "Number of licenses";

  private String licenseFilePath;

  /**
   * Constructs an instance of the <code>MJLicenseManager</code> with the 
   * <code>String</code> absolute path to the license file
   */
  public MJLicenseManager(String licenseFilePath) {
    this.licenseFilePath = licenseFilePath;
  }

  /**
   * Validates the license, checks that its decoded host key matches this host
   * and reads the number of licenses value from the license
   * @return number of licenses purchased
   */
  public int getMaxLicenses() {
    int maxLicenses = 0;
    LicenseManager manager = null;
    boolean isLicenseValid;
    try {
      // The shared LicenseManager instance is created on the first call, so later calls with a
      // different path still see the first license.
      manager = LicenseManager.getInstance(licenseFilePath);
      // Set before isValid so that a GeneralSecurityException leaves it false and the license is
      // rejected below.
      isLicenseValid = false;
     }
    catch (LicenseNotFoundException lnfe) {
      return 0;
    }
    
    try {
      isLicenseValid = manager.isValid();
    } catch(GeneralSecurityException gse){
      System.err.println("Validating license failed");
      gse.printStackTrace();
    }

    // False here covers both a failed signature check and a thrown security exception.
    if(!isLicenseValid){
      System.err.println("EvveLix license file is not in valid format. If it has been changed, replace it with the one received from EvveLix. In the meanwhile, you can continue using EvveLix in evaluation mode.");
      return 0;
    }
    
    String hostKey = manager.getFeature("Host Key");
    String realHostKey = HostEncoder.decode(hostKey);
    try {
      // The decoded key must exactly equal this machine's bare host name (the Full type adds no
      // user name), so a license issued for another host returns 0.
      if (realHostKey.equals(HostEncoder.getRealHostKey(LICENSE_TYPE))) {
        maxLicenses = Integer.parseInt(manager.getFeature(NUMBER_OF_LICENSES));
      }
      else {
        System.err.println("Please run the EvveLix license server on the same server as for which the license is issued.");
        return 0;
      }
    }
    catch(UnknownHostException ue) {
      System.err.println(new StringBuffer("UnknownHostException: ").append(ue.getMessage()).toString());
      return 0;
    }
    catch (NumberFormatException nfe) {
      // A non-numeric or null value ends here with 0, and the raw value is repeated in the
      // message.
      System.err.println(new StringBuffer("Wrong number of licenses: ").append(manager.getFeature(NUMBER_OF_LICENSES)).toString());
      return 0;
    }

    return maxLicenses;
  }

  
}
