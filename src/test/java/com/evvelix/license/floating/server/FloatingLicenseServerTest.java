/*
 * Drives FloatingLicenseServer.main end to end, checking what it prints for bad arguments, for the
 * host key and for an unsigned license, and the reply it sends to a request. Output goes to one
 * buffer that is never reset, so within a test each check sees everything printed so far. The
 * static usersList is cleared after use so that users loaded by one test do not reach another.
 */
package com.evvelix.license.floating.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FloatingLicenseServerTest {
  /**
   * The real streams, saved once so restore can put them back after each capture.
   */
  private static final PrintStream OUT = System.out, ERR = System.err;
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();

  /** Runs main with System.out and System.err sent to output. */
  private String run(String... args) throws Exception {
    try {
      capture();
      FloatingLicenseServer.main(args);
    } finally {
      // Restoring in finally keeps later tests printing to the console even when main throws.
      restore();
    }
    return output.toString();
  }

  private void capture() {
    PrintStream capture = new PrintStream(output, true);
    System.setOut(capture);
    System.setErr(capture);
  }

  private static void restore() {
    System.setOut(OUT);
    System.setErr(ERR);
  }

  /** Starts the server on a free port in the background and returns the reply to one line. */
  private String startAndAsk(String line, String... args) throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    String[] all = new String[args.length + 1];
    all[0] = String.valueOf(port);
    System.arraycopy(args, 0, all, 1, args.length);
    // Captured before the thread starts so the server's startup messages land in output; after the
    // restore below, anything it prints goes to the real streams.
    capture();
    Thread server = new Thread(() -> {
      try {
        FloatingLicenseServer.main(all);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    // A daemon thread, so the still-serving server never keeps the test JVM alive.
    server.setDaemon(true);
    server.start();
    try {
      for (int tries = 0; ; tries++) {
        try {
          return FloatingServerThreadTest.ask(port, line);
        } catch (java.net.ConnectException e) {
          // A refused connection means the server is not listening yet; after 101 tries 100 ms
          // apart, about ten seconds, the error is rethrown.
          if (tries == 100) throw e;
          Thread.sleep(100);
        }
      }
    } finally {
      restore();
    }
  }

  @Test
  void startsWithNoLicensesForAnUnsignedLicense(@TempDir Path dir) throws Exception {
    assertEquals("NO_MORE_LICENSES", startAndAsk("myhost", "stubs/license.lic"));
    assertTrue(output.toString().contains("not in valid format"));
    assertTrue(output.toString().contains("Number of licenses allowed: 0"));

    Path users = Files.write(dir.resolve("users"), "alice\nbob\n".getBytes());
    try {
      startAndAsk("myhost", "stubs/license.lic", users.toString());
      assertTrue(output.toString().contains("Licensed users are: alice,bob"));
    } finally {
      FloatingLicenseServer.usersList.clear();
    }
  }

  @Test
  void printsThisHostsKey() throws Exception {
    String key = run("-HostKey").trim();
    assertEquals(InetAddress.getLocalHost().getHostName(), HostEncoder.decode(key));
  }

  @Test
  void returnsOnArgumentMistakes() throws Exception {
    assertTrue(run().contains("Invalid arguments"));
    assertTrue(run("7773").contains("Please provide the following as arguments"));
    assertTrue(run("7773", "no/such/license.lic").contains("does not exist"));
    assertTrue(run("7773", "stubs/license.lic", "no/such/users").contains("Error reading the file containing the licensed users"));
    assertTrue(FloatingLicenseServer.usersList.isEmpty());
  }
}
