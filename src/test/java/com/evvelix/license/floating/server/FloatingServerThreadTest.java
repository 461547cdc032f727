/*
 * Tests FloatingServerThread by handing it one accepted loopback connection per request and
 * reading its one-line reply. A request is a host name, optionally followed by SEPARATOR and a
 * user name. The manager is shared across requests, so leases persist between them.
 */
package com.evvelix.license.floating.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.jupiter.api.Test;

class FloatingServerThreadTest {
  static final String SEPARATOR = "||????SEPARATOR????||";

  /** Sends one line to the server on the loopback port and returns its reply. */
  static String ask(int port, String line) throws Exception {
    try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
      return send(socket, line);
    }
  }

  private static String send(Socket socket, String line) throws Exception {
    // The writer flushes on println, so the line is sent before the blocking read of the reply.
    new PrintWriter(socket.getOutputStream(), true).println(line);
    return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
  }

  private static String askThread(FloatingLicenseManager manager, String line) throws Exception {
    // The client connects before accept is called; a backlog of 1 queues that connection, so
    // accept returns it at once.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
         Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
      new FloatingServerThread(server.accept(), manager).start();
      return send(client, line);
    }
  }

  @Test
  void leasesOneLicensePerHost() throws Exception {
    FloatingLicenseManager manager = new FloatingLicenseManager(1);
    assertEquals("good", askThread(manager, "hostA"));
    // With room for one lease, a second request from hostA still succeeds while hostB is refused.
    assertEquals("good", askThread(manager, "hostA"));
    assertEquals("NO_MORE_LICENSES", askThread(manager, "hostB"));
  }

  @Test
  void grantsOnlyUsersInTheUsersFile() throws Exception {
    FloatingLicenseServer.usersList.add("alice");
    try {
      FloatingLicenseManager manager = new FloatingLicenseManager(1);
      assertEquals("good", askThread(manager, "hostA" + SEPARATOR + "alice"));
      assertEquals("USER_NAME_NOT_IN_USERS_FILE", askThread(manager, "hostA" + SEPARATOR + "mallory"));
    } finally {
      FloatingLicenseServer.usersList.clear();
    }
  }
}
