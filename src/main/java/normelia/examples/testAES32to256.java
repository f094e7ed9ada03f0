package normelia.examples;

import normelia.crypto.AnneCrypto;
import normelia.mrscatman.CDEBUG_lite;
import normelia.mrscatman.sskey;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class testAES32to256 {

  /**
   * toByteArray gives big-endian two's complement with a leading sign byte when needed, so 128 is
   * hashed as {0x00, 0x80}; any value yields a 32-byte key.
   */
  public static byte[] getAES32ByteKeyFromBigInt(BigInteger sharedKey) throws NoSuchAlgorithmException {
    // Convert the sharedKey to a byte array
    byte[] sharedKeyBytes = sharedKey.toByteArray();

    // Use SHA-256 to hash the bytes into a 256-bit key (32 bytes)
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    return digest.digest(sharedKeyBytes);
  }

  public static void main(String[] args) {
    try {
      // Sample shared key for testing
      BigInteger sharedKey = new BigInteger("1234567890123456789012345678901234567890");

      // Get AES key
      byte[] aesKey = getAES32ByteKeyFromBigInt(sharedKey);

      // Print AES key in hexadecimal format for verification
      System.out.println("AES Key: " + bytesToHex(aesKey));

      // Test salt
      BigInteger saltNumber = new BigInteger("123456789012347777777775678901234567890");
      // The salt comes from a fixed number the same way, so key and salt are both 32 bytes and
      // repeat on every run.
      byte[] salt = getAES32ByteKeyFromBigInt(saltNumber);
      AnneCrypto ac = AnneCrypto.getInstance();

      sskey ssKey = ac.upgrade32to256(true, aesKey, salt);

      CDEBUG_lite.printf2(CDEBUG_lite.YELLOW, "--> ssKey.salt",
          CDEBUG_lite.BLUE, CDEBUG_lite.bytesToHex(ssKey.getSalt()));

      CDEBUG_lite.printf2(CDEBUG_lite.YELLOW, "--> ssKey.SuperSecret",
          CDEBUG_lite.BLUE, CDEBUG_lite.bytesToHex(ssKey.getSuperSecret()));

      CDEBUG_lite.printf2(CDEBUG_lite.YELLOW, "--> ssKey.WeakSecret",
          CDEBUG_lite.BLUE, CDEBUG_lite.bytesToHex(ssKey.getWeakSecret()));


    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
  }

  // Helper method to convert bytes to hexadecimal string
  private static String bytesToHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      // Formatting a byte with %02x prints its unsigned value, so -1 becomes ff and 15 becomes 0f.
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }
}
