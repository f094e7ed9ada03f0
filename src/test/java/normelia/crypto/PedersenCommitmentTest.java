/*
 * Checks createCommitment on PedersenCommitment. The same value and blinding factor must give the
 * same bytes, including from PedersenCommitmentWithBulletproofs. Adding two commitments as ed25519
 * points must equal committing to the summed values with the summed factors. Null or negative
 * input must be refused.
 */
package normelia.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import org.junit.jupiter.api.Test;

class PedersenCommitmentTest {
    private final PedersenCommitment pedersen = new PedersenCommitment();

    @Test
    void commitmentIsRepeatableAndHomomorphic() {
        BigInteger r1 = pedersen.generateRandomBlindingFactor();
        BigInteger r2 = pedersen.generateRandomBlindingFactor();
        byte[] c1 = pedersen.createCommitment(BigInteger.valueOf(100), r1);
        assertArrayEquals(c1, pedersen.createCommitment(BigInteger.valueOf(100), r1));
        assertArrayEquals(c1, new PedersenCommitmentWithBulletproofs().createCommitment(BigInteger.valueOf(100), r1));

        byte[] c2 = pedersen.createCommitment(BigInteger.valueOf(200), r2);
        byte[] sum = new byte[32];
        // crypto_core_ed25519_add returns 0 on success and writes the 32-byte point sum into sum.
        // Adding the commitments to 100 and 200 must give the commitment to 300 made next.
        assertEquals(0, PedersenCommitment.Sodium.INSTANCE.crypto_core_ed25519_add(sum, c1, c2));
        // createCommitment reduces r1 + r2 modulo n
        assertArrayEquals(sum, pedersen.createCommitment(BigInteger.valueOf(300), r1.add(r2)));
        // Changing the value by one while keeping the same factor must change the bytes, so the
        // value is bound into the commitment.
        assertFalse(java.util.Arrays.equals(c1, pedersen.createCommitment(BigInteger.valueOf(101), r1)));

        // A zero balance commits to r * G alone, so it adds like any other commitment
        assertEquals(0, PedersenCommitment.Sodium.INSTANCE.crypto_core_ed25519_add(sum, c1, pedersen.createCommitment(BigInteger.ZERO, r2)));
        assertArrayEquals(sum, pedersen.createCommitment(BigInteger.valueOf(100), r1.add(r2)));
    }

    @Test
    void refusesNullAndNegativeInput() {
        BigInteger r = pedersen.generateRandomBlindingFactor();
        // A null value, a null factor and a value of -1 must each raise IllegalArgumentException
        // rather than produce bytes.
        assertThrows(IllegalArgumentException.class, () -> pedersen.createCommitment(null, r));
        assertThrows(IllegalArgumentException.class, () -> pedersen.createCommitment(BigInteger.ONE, null));
        assertThrows(IllegalArgumentException.class, () -> pedersen.createCommitment(BigInteger.valueOf(-1), r));
    }
}
