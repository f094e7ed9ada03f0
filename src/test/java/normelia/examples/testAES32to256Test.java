/*
 * Checks that getAES32ByteKeyFromBigInt hashes a number's bytes with SHA-256. It also checks that
 * AnneCrypto turns such a key and salt into a 256-byte secret that repeats for the same inputs and
 * changes with the salt.
 */
package normelia.examples;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.MessageDigest;
import normelia.crypto.AnneCrypto;
import normelia.mrscatman.sskey;
import org.junit.jupiter.api.Test;

class testAES32to256Test {
  @Test
  void aesKeyIsSha256OfTheNumbersBytes() throws Exception {
    // 128 encodes as the two bytes 00 80 in two's complement. The leading zero keeps the value
    // positive, so the hash is taken over both bytes.
    byte[] expected = MessageDigest.getInstance("SHA-256").digest(new byte[] {0x00, (byte) 0x80});
    assertArrayEquals(expected, testAES32to256.getAES32ByteKeyFromBigInt(BigInteger.valueOf(128)));
  }

  @Test
  void upgradeGivesRepeatable256ByteSecretPerSalt() throws Exception {
    byte[] key = testAES32to256.getAES32ByteKeyFromBigInt(new BigInteger("1234567890"));
    byte[] salt = testAES32to256.getAES32ByteKeyFromBigInt(new BigInteger("42"));
    sskey ssKey = AnneCrypto.getInstance().upgrade32to256(false, key, salt);

    assertEquals(256, ssKey.getSuperSecret().length);
    // The sskey must hand back the key and salt it was given.
    assertArrayEquals(key, ssKey.getWeakSecret());
    assertArrayEquals(salt, ssKey.getSalt());
    assertArrayEquals(ssKey.getSuperSecret(),
        AnneCrypto.getInstance().upgrade32to256(false, key, salt).getSuperSecret());
    byte[] otherSalt = testAES32to256.getAES32ByteKeyFromBigInt(new BigInteger("43"));
    // Changing only the salt, from the hash of 42 to that of 43, must change the derived secret.
    assertFalse(java.util.Arrays.equals(ssKey.getSuperSecret(),
        AnneCrypto.getInstance().upgrade32to256(false, key, otherSalt).getSuperSecret()));
  }
}
