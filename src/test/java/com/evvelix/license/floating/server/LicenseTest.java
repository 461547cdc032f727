/*
 * Covers reading license files, checking signatures and counting the days left; each test writes
 * its license text to a fresh temporary directory. Signatures are made with a freshly generated
 * DSA key, so no stored key is needed.
 */
package com.evvelix.license.floating.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseTest {
  @TempDir
  Path dir;

  private String write(String text) throws Exception {
    // Every call overwrites the same license.lic, so a later write replaces the file an earlier
    // License was loaded from.
    return Files.write(dir.resolve("license.lic"), text.getBytes(StandardCharsets.UTF_8)).toString();
  }

  @Test
  void readsFeaturesAndTheSignedText() throws Exception {
    // The comment and the blank line are skipped, "a=b" shows that only the first '=' splits, and
    // the expected format output leaves out the Signature line while keeping file order.
    License lic = License.loadLicense(write("# comment\n\nHost Key=a=b\nSignature=00FF\nNumber of licenses=5\nExpiration=never\n"));
    assertEquals("a=b", lic.getFeature("Host Key"));
    assertEquals("5", lic.getFeature("Number of licenses"));
    assertEquals("never", lic.getExpiration());
    assertEquals("00FF", lic.getSignature());
    assertEquals("Host Key=a=b\nNumber of licenses=5\nExpiration=never\n", lic.format());
  }

  @Test
  void refusesUnsignedAndBadlySignedLicenses() throws Exception {
    assertFalse(new LicenseManagerImpl("stubs/license.lic").isValid());
    LicenseManagerImpl notHex = new LicenseManagerImpl(write("Number of licenses=5\nSignature=XYZ\n"));
    // "XYZ" is not hex, so isValid throws instead of returning false.
    assertThrows(GeneralSecurityException.class, notHex::isValid);
    // A missing file fails already in the constructor.
    assertThrows(LicenseNotFoundException.class, () -> new LicenseManagerImpl(dir.resolve("none.lic").toString()));
  }

  @Test
  void verifiesSignaturesOfTheFormattedText() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
    generator.initialize(1024);
    KeyPair pair = generator.generateKeyPair();
    String text = License.loadLicense(write("Number of licenses=5\n")).format();
    Signature signer = Signature.getInstance("SHA1withDSA");
    signer.initSign(pair.getPrivate());
    signer.update(text.getBytes(StandardCharsets.UTF_8));
    byte[] signature = signer.sign();
    byte[] key = pair.getPublic().getEncoded();

    assertTrue(SignatureUtil.verify(text, signature, key));
    // Changing 5 to 50 changes the formatted text, so the same signature no longer verifies.
    String changed = License.loadLicense(write("Number of licenses=50\n")).format();
    assertFalse(SignatureUtil.verify(changed, signature, key));
  }

  @Test
  void countsDaysLeft() throws Exception {
    // An Expiration of never counts as 0 days left and a missing Expiration as -1.
    assertEquals(0, new LicenseManagerImpl(write("Expiration=never\n")).daysLeft());
    assertEquals(-1, new LicenseManagerImpl(write("Number of licenses=5\n")).daysLeft());
    assertEquals(10, new LicenseManagerImpl(write("Expiration=" + LocalDate.now().plusDays(10) + "\n")).daysLeft());
  }
}
