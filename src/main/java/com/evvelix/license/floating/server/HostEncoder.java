/*
 * Turns a host key string into an encoded form and back again. Encoding pads the text with '@'
 * into whole four-character blocks, reverses each block and puts a filler letter after every
 * character. The fillers come from a fixed letter table, starting at a random position. Decoding
 * keeps every other character of each eight-character block, reverses it and strips the trailing
 * '@' padding. getHostKey applies encoding to the local host key, and MJLicenseManager uses decode
 * and getRealHostKey to compare a license's host key with the running machine.
 */
package com.evvelix.license.floating.server;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

/**
 * Encodes and decodes the host name and the user name value.
 * This uses a block cipher for host name encoding and decoding.
 * It has methods <code>encode(String hostKey)</code> to encode the
 * value and  <code>decode(String encodedHostKey)</code> to decode
 * the value to the original form.
 */
public class HostEncoder {

  
    /**
     * Filler letters inserted by jumbleString; unjumbleString skips them, so any letters here
     * decode the same way.
     */
    private static char[] chars = 
	{'a','e','Q','p','Y','e','S','h','R','o','q','z','T','v','m',
	 'B','l','g','x','r','F','H','t','Z'};
    
    // constant for the number of characters in each block
    private static int blockLength = 4;

    // random number generator
    private static Random random = new Random();
    
    private static int getSeed() {
	// The modulo keeps the starting filler index inside the table, and jumbleString wraps each
	// later index with its own modulo.
	int randomInt = Math.abs(random.nextInt());
	int seed = (randomInt % chars.length);
	return seed;
    }
    
    /**
     * Encodes the string
     * @param data the string which is to be encoded
     * @return String the encoded string
     */
    public static String encode(String data) {
	String encodedData = "";
	int seed;
	
	// Add "@" to data so that its length is a multiple of blockLength.
	int spacesToAdd = blockLength - (data.length()%blockLength);
	for ( int i = 0; i<spacesToAdd; i++ ) {
	    data = new StringBuffer(String.valueOf(data)).append("@").toString();
	}
	
	for (int i = 0; i<data.length(); i+=blockLength) {
	    // After padding the length is a multiple of four, so this early exit does not trigger.
	    if ((data.length()) < (i+blockLength)) {
		break;
	    }
	    // Each block draws its own seed, so encoding the same text twice gives different output
	    // that decodes to the same text.
	    seed = getSeed();
	    String block = data.substring(i,i+blockLength);
	    // Example: block "host" reverses to "tsoh", and fillers are inserted at positions 1, 3, 5
	    // and 7, giving t,f0,s,f1,o,f2,h,f3, where fN is chars[(seed+N)%24].
	    String jumbledBlock = jumbleString(block, seed);
	    encodedData = new StringBuffer(String.valueOf(encodedData)).append(jumbledBlock).toString();
	}
	return encodedData;
    }
    
    /**
     * Decodes the string
     * @param data the encoded which is to be decoded
     * @return String the decoded string
     */
    public static String decode(String data) {
	String decodedData = "";
	// Steps of eight match the encoded block size, so the input length is expected to be a
	// multiple of eight.
	for (int i = 0; i < data.length(); i+=(blockLength*2)) {
	    String block = data.substring(i,i+(blockLength*2));
	    String unjumbledBlock = unjumbleString(block);
	    decodedData = new StringBuffer(String.valueOf(decodedData)).append(unjumbledBlock).toString();
	}
	decodedData = removeSpaces(decodedData);
	return decodedData;
    }
    
    // Jumble each block
    private static String jumbleString(String inputStr, int seed) {
	StringBuffer input = new StringBuffer(inputStr);
	input = input.reverse();
	// The extra i++ in the body plus the loop's own increment move i through 1, 3, 5 and 7, so one
	// filler follows each original character.
	for (int i = 0; i < blockLength*2; i++) {
	    i++;
	    int charIndex = (seed%chars.length);
	    input.insert(i,chars[charIndex]);
	    seed++;
	}
	return input.toString();
    }
    
    // Remove padding "@" characters from decoded String
    private static String removeSpaces(String input) {
	// Only trailing '@' characters are removed; the loop stops at the first other character from
	// the end.
	while(input.charAt(input.length()-1) == '@') {
	    input = input.substring(0, input.length()-1);
	}
	return input;
    }
    
    // Unjumble each Block
    private static String unjumbleString(String input) {
	char[] output = new char[blockLength];
	// i advances by two each round (once in the body and once in the header), so j collects
	// indexes 0, 2, 4 and 6, the original characters, and skips the fillers.
	for (int i = 0, j = 0; i<blockLength*2; i++,j++) {
	    output[j] = input.charAt(i);
	    i++;
	}
	StringBuffer sb = new StringBuffer(new String(output));
	// Reversing undoes the reversal done in jumbleString.
	return sb.reverse().toString();
    }

  /**
   * Gets the real host key (without encoding): the hostname for the full license type,
   * or the hostname concatenated with the user name of the current logged in user
   * seperated by #### for the evaluation license type.
   * @return realHostKey the real host key for the given license type
   */
  public static String getRealHostKey(String licenseType) throws UnknownHostException {
    String realHostKey = "";
    InetAddress ipAddress = InetAddress.getLocalHost();
    String hostName = ipAddress.getHostName();
    String userName = System.getProperty("user.name");
    // Only "Evaluation" and "Full" are recognised; any other type returns the empty string.
    if("Evaluation".equals(licenseType)) {
      // E.g. host "build01" and user "user1" give "build01####user1".
      realHostKey = new StringBuffer(String.valueOf(hostName)).append("####").append(userName).toString();
    }
    else if("Full".equals(licenseType)) {
      realHostKey = hostName;
    }
    return realHostKey;
  }

  /**
   * Returns an encoded machine specific key for the host name and user name
   * @param licenseType
   * @return
   * @throws UnknownHostException
   */
  public static String getHostKey(String licenseType) throws UnknownHostException {
    return encode(getRealHostKey(licenseType));
  }

  public static void main(String[] aa) throws Exception {
    System.out.println(new StringBuffer("Decoded host key:").append(decode("BTEvHmCBIrSFZHIt@a@e1QTp")).toString());
  }
    
}
