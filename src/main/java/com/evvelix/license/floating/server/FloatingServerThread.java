/*
 * Handles one client connection on its own thread. It reads a single line naming the client host,
 * optionally followed by a separator and a user name. It asks the shared FloatingLicenseManager
 * for a lease for that host and checks the user against the server's allowed user list. One status
 * line is written back (good, NO_MORE_LICENSES, USER_NAME_NOT_IN_USERS_FILE or UNKNOWN_ERROR)
 * before the streams and socket are closed; if no line arrives, nothing is sent. The main method
 * runs the same splitting on a fixed string and prints the result.
 */
package com.evvelix.license.floating.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Runs on a seperate thread and retuns if there are any licenses left as compared
 * to the requested host key.
 */
public class FloatingServerThread extends Thread {
  // errors wshich are sent to the requested host if there are not enough 
  // floating licenses or the user name given by the requested host 
  // is not in the valied user names given in the users file
  private static final String GOOD = "good";
  /**
   * Sent when the host check succeeds but a non-empty user list lacks the given user name.
   */
  private static final String USER_NAME_NOT_IN_USERS_FILE = "USER_NAME_NOT_IN_USERS_FILE";
  /**
   * Sent only when no user list is configured and the host check fails.
   */
  private static final String NO_MORE_LICENSES = "NO_MORE_LICENSES";
  /**
   * Sent for the remaining combinations, such as a refused host while a user list is configured.
   */
  private static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";
  // If the user is passing a hostname and username to the server then
  // The string must be of the form hostname+HOST_AND_USRNAME_SEPARATOR+username
  // String HOST_AND_USRNAME_SEPARATOR is used to seperate the host name and the 
  // user name at the client if the client wants to pass them both to the 
  // server
  private static final String HOST_AND_USRNAME_SEPARATOR = "||????SEPARATOR????||";

  /**
   * Used only by this thread and closed at the end of run.
   */
  private Socket socket = null;
  private FloatingLicenseManager licenseManager;

  /**
   * Constructs an instance of the <code>FloatingServerThread</code> class
   * with the given socket and the <code>FloatingLicenseManager</code> 
   * floating license manager
   * @param socket
   * @param licenseManager
   */
  public FloatingServerThread(Socket socket, FloatingLicenseManager licenseManager) {
        super("EvveLix Floating License Server Thread");
        this.socket = socket;
    this.licenseManager = licenseManager;
    }

  /**
   * Determines if there Good is returned to the requested host if there are 
   * more floating licenses than the requested host key or NO_MORE_LICENSE
   * string is sent back.   */
  public void run() {
       try {
            // autoflush true makes each println reach the client without an explicit flush.
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

      String hostAndUserName = in.readLine();
      // Splits passed value into host and user name
      // value must be of form hostname+"||????SEPARATOR????||"+username
      // String "||????SEPARATOR????||" is used to seperate the host name and the 
      // user name at the client side.
      int startIndexOfSeparator = hostAndUserName == null ? -1 : hostAndUserName.indexOf(HOST_AND_USRNAME_SEPARATOR);
      String clientHostName = null;
      String clientUserName = null;
      // If the client does not send the seperator string to the server,
      // then only client hostname is passed
      if(startIndexOfSeparator == -1) {
        // client hostname is passed as the hostAndUserName value
        clientHostName = hostAndUserName;
      }
      else {
        // both client hostname and username are passed as the
        // hostAndUserName value
        clientHostName  = hostAndUserName.substring(0, startIndexOfSeparator);
        // Everything after the first separator, possibly empty, is the user name; e.g.
        // "hostA||????SEPARATOR????||bob" gives host "hostA" and user "bob".
        clientUserName  = hostAndUserName.substring(startIndexOfSeparator+HOST_AND_USRNAME_SEPARATOR.length());
      }
      if(clientHostName != null) {
        // returns good if there are enough floating licenses and the
        // user name is in the list of users in the usersList
        if(licenseManager.areUsedLicensesLessThanAllowedLicenses(clientHostName) && (FloatingLicenseServer.usersList.isEmpty() || (clientUserName != null && FloatingLicenseServer.usersList.contains(clientUserName)))){
          out.println(GOOD);
        }
        else if(FloatingLicenseServer.usersList.isEmpty() && (!licenseManager.areUsedLicensesLessThanAllowedLicenses(clientHostName))){
          out.println(NO_MORE_LICENSES);
        }
        else if(licenseManager.areUsedLicensesLessThanAllowedLicenses(clientHostName) && (!FloatingLicenseServer.usersList.isEmpty()) && (!FloatingLicenseServer.usersList.contains(clientUserName))){
          out.println(USER_NAME_NOT_IN_USERS_FILE);
        }
        else {
          out.println(UNKNOWN_ERROR);
        }
      }
      out.close();
      in.close();
      socket.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Runs the separator split on a fixed value without a socket; "hostName" contains no separator,
   * so it prints "hostName:null".
   */
  public static void main(String args[]) {
    String hostAndUserName = "hostName";
      // Split passed value into host and user name
      int startIndexOfSeparator = hostAndUserName.indexOf(HOST_AND_USRNAME_SEPARATOR);
      String clientHostName = null;
      String clientUserName = null;
      if(startIndexOfSeparator == -1) {
        clientHostName = hostAndUserName;
      }
      else {
        clientHostName  = hostAndUserName.substring(0, startIndexOfSeparator);
        clientUserName  = hostAndUserName.substring(startIndexOfSeparator+HOST_AND_USRNAME_SEPARATOR.length());
      }
    System.out.println(clientHostName + ":" + clientUserName);
  }


}
