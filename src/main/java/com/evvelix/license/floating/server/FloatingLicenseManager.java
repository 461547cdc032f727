/*
 * Tracks which hosts currently hold one of a fixed number of floating licenses, each stamped with
 * the time it was last granted or renewed. A request first drops any host whose stamp is older
 * than the lease period. It then grants if the host already holds a lease or a free slot remains,
 * and refreshes that host's stamp. One instance is shared by every connection thread, and all of
 * them read and write the same host table.
 */
package com.evvelix.license.floating.server;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maintains the list of the hosts which are currently licensed.
 */
public class FloatingLicenseManager {
  /**
   * Eight hours in milliseconds: 8*60*60*1000 = 28,800,000.
   */
  private static final long LEASEPERIOD = 8*60*60*1000L;
  private int maxLicenses;
  /**
   * Maps a host string to a Long holding the System.currentTimeMillis() value of its last grant;
   * the table's size is the number of licenses in use.
   */
  private Hashtable licensedHosts = new Hashtable();

  /**
   * Constructs an instance of <code>FloatingLicenseManager</code> with the
   * <code>int</code> number of maximum allowed floating licenses.
   */
  FloatingLicenseManager(int maxLicenses) {
    this.maxLicenses = maxLicenses;
  }

  /**
   * Expires the licenses from the licensed hosts list hashtable if they were
   * leased for more than the lease period (8 hours).
   */
  private void expireOldLicenses() {
    long currentTime = System.currentTimeMillis();
    for (Enumeration keysEnum = licensedHosts.keys(); keysEnum.hasMoreElements() ; ) {
      String host = (String)keysEnum.nextElement();
      Long timeLeased = (Long) licensedHosts.get(host);
      // Example: a host stamped 29,000,000 ms before now exceeds 28,800,000 and is removed; one
      // stamped exactly 28,800,000 ms ago is kept because the test is strictly greater.
      long timeElapsed = currentTime - timeLeased.longValue();
      if(timeElapsed > LEASEPERIOD) {
        licensedHosts.remove(host);
      }
    }
  }
  
  /**
   * Prints the list of the hosts which have been currently licensed.
   */
  private void printHostsLicensed() {
    System.out.print("Hosts currently licensed are :");
    for (Enumeration keysEnum = licensedHosts.keys(); keysEnum.hasMoreElements() ; ) {
      String host = (String)keysEnum.nextElement();
      System.out.print(" " + host);
    }
    System.out.println();
  }


  /**
   * Checks if the number of licensed hosts (used licenses) currently held by this license manager
   * are less than the number of allowed licenses. If they are less, adds the given <code>String</code>
   * <code>host</code> value received as the argument to the hashtable of licensed hosts and returns
   * <code>true</code>. Expires the old licensed hosts (older than the lease period) before checking.
   * @param host the <code>String</code> host key of the the license requested
   * @return boolean true if there are some licenses left and false otherwise.
   */
  public boolean areUsedLicensesLessThanAllowedLicenses(String host){
    boolean isLicensed = false;
    expireOldLicenses();

    // if licensedHosts hashtable already contains this host name or
    // number of licensed hosts is less than the number of allowed licenses
    // then add this host name to the hashtable and set islicended variable
    // to true
    if((licensedHosts.get(host) != null) || (licensedHosts.size() < maxLicenses)) {
      isLicensed = true;
      // put replaces the old stamp for a returning host, restarting its eight-hour lease.
      licensedHosts.put(host, new Long(System.currentTimeMillis()));
      printHostsLicensed();
    }
    else {
      System.out.print("License rejected for: " + host + ". ");
      printHostsLicensed();
    }
    return isLicensed;

  }
  


}
