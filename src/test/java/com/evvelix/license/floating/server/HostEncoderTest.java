/*
 * Checks that decode inverts encode, and that an evaluation host key decodes to this host's name
 * and user name joined by "####".
 */
package com.evvelix.license.floating.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import org.junit.jupiter.api.Test;

class HostEncoderTest {
  @Test
  void decodesWhatItEncodes() {
    assertEquals("host1", HostEncoder.decode(HostEncoder.encode("host1")));
    assertEquals("host", HostEncoder.decode(HostEncoder.encode("host")));
  }

  @Test
  void evaluationKeyHoldsHostAndUser() throws Exception {
    assertEquals(InetAddress.getLocalHost().getHostName() + "####" + System.getProperty("user.name"),
        HostEncoder.decode(HostEncoder.getHostKey("Evaluation")));
  }
}
