/*
 * Starts the floating license server from command-line arguments: it either prints this machine's
 * encoded host key, or validates the license file, optionally loads allowed user names and serves
 * requests on a port. The maximum license count comes from the license file through
 * MJLicenseManager and is given to one shared FloatingLicenseManager. Each accepted connection
 * gets its own FloatingServerThread with that manager. The threads read the static user list,
 * which is filled here before listening starts.
 */
package com.evvelix.license.floating.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Starts the EvveLix floating license server for the floating licenses requests.
 */
public class FloatingLicenseServer {
  // list of the users who are licensed to use EvveLix
  public static ArrayList usersList = new ArrayList();

  /**
   * Gets the port to listen on, absolute path to the license file from the arguments. If
   * a user name file is given as the third argument, then licenses are granted only to the
   * user names which are contained in the user name file. The user names should be seperated
   * by new line characters. Otherwise users can use any floating users without user names.
   */
  public static void main(String[] args) throws IOException {
    if(args == null || args.length == 0 || args.length > 3) {
      System.err.println("Invalid arguments. Valid arguments are '-HostKey' or port number and absolute path to the license file.");
      return;
    }
    
    // With -HostKey any further arguments are ignored, and the key printed is the encoded host
    // name for the Full license type.
    if(args[0].equalsIgnoreCase("-HostKey")) {
      System.out.println(HostEncoder.getHostKey("Full"));
      return;
    }

    // Reached only with two or three arguments whose first is not -HostKey, so args[0] is expected
    // to be the port.
    if(args.length < 2) {
      System.out.println("Please provide the following as arguments: port number(first argument), absolute path to the license file(second argument) and if you want to restrict the licensed users, provide the absolute path to the users file (third argument - optional).");
      return;
    }
    String licenseFilePath = args[1];
    if (licenseFilePath == null || licenseFilePath.length() <= 0) {
      System.err.println("Please provide absolute path to the license.lic file as the second argument.");
      return;
    }
    File licenseFile = new File(licenseFilePath);
    boolean licenseFileExists = licenseFile.exists();
    if (!licenseFileExists) {
      System.err.println("License file license.lic does not exist at " + licenseFilePath + ". Please provide correct absolute path to the license.lic file.");
      return;
    }
    // read and add the licensed users names from the user name file to the 
    // usersList if the licensed user names file is given
    if(args.length > 2) {
      String usersFilePath = args[2];
      if(usersFilePath != null && usersFilePath.length() > 0) {
        try {
        BufferedReader fileReader = new BufferedReader(new FileReader(usersFilePath));
        String user = null;
        // Each line read becomes one user name as it stands, blank lines included.
        while((user = fileReader.readLine()) != null) {
          usersList.add(user);
        }
        fileReader.close();
        }
        catch(Exception ee) {
          System.err.println("Error reading the file containing the licensed users. Please provide the absolute path to this file as the third argument.");
          return;
        }

      }
    }

    MJLicenseManager mjLicenseManager = new MJLicenseManager(licenseFilePath);
    // Returns 0 when the license is missing, invalid or issued for another host; the server still
    // starts, and with 0 every new host is refused because size() < 0 never holds.
    int maxLicenses = mjLicenseManager.getMaxLicenses();
    FloatingLicenseManager manager = new FloatingLicenseManager(maxLicenses);

    ServerSocket serverSocket = null;
    boolean listening = true;
    // This default never reaches the socket: a first argument that fails to parse ends the process
    // in the catch below.
    int serverPort = 7773; // default port

    try {
      // A non-numeric first argument is detected only here, after the license file has already
      // been read and checked.
      serverPort = Integer.parseInt(args[0]);
    }
    catch (Throwable th) {
      System.err.println("Server listening port must be given as an argument.");
      System.exit(-1);
    }
    
    try {
      serverSocket = new ServerSocket(serverPort);
    } catch (IOException e) {
      System.err.println("Could not listen on port:" + serverPort);
      System.exit(-1);
    }

    System.out.println("EvveLix floating license server starting on port:" + serverPort);
    System.out.println("Number of licenses allowed: " + maxLicenses);
    if(usersList.size() > 0) {
      System.out.print("Licensed users are: ");
      for(int i = 0; i < usersList.size(); i++) {
        System.out.print(usersList.get(i));
        if(i < usersList.size()-1) {
          System.out.print(",");
        }
      }
      System.out.println();
    }
    // listening is not changed after this point, so the loop ends only when accept throws, and
    // main passes that IOException to its caller.
    while (listening) {
      Socket clientSocket = serverSocket.accept();
      // Every connection shares the same manager instance, so all threads update one host table.
      FloatingServerThread thread = new FloatingServerThread(clientSocket, manager);
      thread.start();
    }
    serverSocket.close();
  }
}
