/*
 * Exercises range proofs and spent tracking from PedersenCommitmentWithBulletproofs. With a bound
 * of 1000, proofs for 0, 100 and 1000 verify but 1001 fails, so both ends of the range count. A
 * proof paired with another commitment fails. DoubleSpendProtection reports a commitment as spent
 * only after markAsSpent.
 */
package normelia.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import normelia.crypto.PedersenCommitmentWithBulletproofs.Bulletproof;
import normelia.crypto.PedersenCommitmentWithBulletproofs.DoubleSpendProtection;
import org.junit.jupiter.api.Test;

class PedersenCommitmentWithBulletproofsTest {
    private final PedersenCommitmentWithBulletproofs pedersen = new PedersenCommitmentWithBulletproofs();

    @Test
    void rangeProofHoldsOnlyWithinRangeAndForItsOwnCommitment() {
        BigInteger r = pedersen.generateRandomBlindingFactor();
        Bulletproof proof = pedersen.createRangeProof(BigInteger.valueOf(100), r, 1000);
        assertTrue(pedersen.verifyRangeProof(proof, 1000));
        assertTrue(pedersen.verifyRangeProof(pedersen.createRangeProof(BigInteger.ZERO, r, 1000), 1000));
        assertTrue(pedersen.verifyRangeProof(pedersen.createRangeProof(BigInteger.valueOf(1000), r, 1000), 1000));
        assertFalse(pedersen.verifyRangeProof(pedersen.createRangeProof(BigInteger.valueOf(1001), r, 1000), 1000));

        // Reuses the proof bytes for 100 with a commitment to 99 under the same r, so verification
        // must tie the proof to its own commitment.
        Bulletproof tampered = new Bulletproof(proof.proof, pedersen.createCommitment(BigInteger.valueOf(99), r));
        assertFalse(pedersen.verifyRangeProof(tampered, 1000));
    }

    @Test
    void commitmentIsSpentOnlyAfterMarking() {
        DoubleSpendProtection protection = new DoubleSpendProtection();
        byte[] commitment = pedersen.createCommitment(BigInteger.TEN, pedersen.generateRandomBlindingFactor());
        assertFalse(protection.isSpent(commitment));
        protection.markAsSpent(commitment);
        // The clone has equal content but a different identity, so the spent lookup must compare
        // bytes, not array references.
        assertTrue(protection.isSpent(commitment.clone()));
    }
}
