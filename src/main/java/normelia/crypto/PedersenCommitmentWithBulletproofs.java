/*
 * Builds the same Pedersen commitment on the Ed25519 group and adds a simulated range proof and an
 * in-memory spent set. Construction and createCommitment work like the plain commitment: libsodium
 * via JNA, a fixed G, an H drawn from HKDF-SHA-512 output and scalars reduced modulo the group
 * order. createRangeProof commits to a balance and stores the blinding factor and the balance
 * themselves as a 64-byte proof; verifyRangeProof decodes those, recomputes the commitment,
 * compares it with the stored one and checks the balance against a bound. DoubleSpendProtection
 * records commitments by hex so main can accept a verified proof once and then see it reported as
 * spent.
 */
package normelia.crypto;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.util.encoders.Hex;

public class PedersenCommitmentWithBulletproofs {
    private final byte[] G;
    private final byte[] H;
    private final BigInteger n;
    /**
     * A single SecureRandom per instance, reused by every generateRandomBlindingFactor call.
     */
    private final SecureRandom random;

    // Interface for libsodium
    public interface Sodium extends Library {
        Sodium INSTANCE = Native.load("sodium", Sodium.class);
        int sodium_init();
        int crypto_scalarmult_ed25519_base_noclamp(byte[] result, byte[] scalar);
        int crypto_core_ed25519_add(byte[] result, byte[] a, byte[] b);
        int crypto_core_ed25519_is_valid_point(byte[] point);
        int crypto_scalarmult_ed25519_noclamp(byte[] result, byte[] scalar, byte[] point);
    }

    // Curve25519 base point G
    private static final byte[] BASE_POINT_G = Hex.decode("5866666666666666666666666666666666666666666666666666666666666666");
    private static final BigInteger CURVE_ORDER = new BigInteger(
        "1000000000000000000000000000000014def9dea2f79cd65812631a5cf5d3ed", 16);

    public PedersenCommitmentWithBulletproofs() {
        // A return of 1 means libsodium was already initialized; only a negative value is failure.
        if (Sodium.INSTANCE.sodium_init() < 0) {
            throw new IllegalStateException("Failed to initialize libsodium");
        }
        if (Sodium.INSTANCE.crypto_core_ed25519_is_valid_point(BASE_POINT_G) != 1) {
            throw new IllegalStateException("Invalid base point G");
        }
        this.G = BASE_POINT_G;
        this.n = CURVE_ORDER;
        this.random = new SecureRandom();

        // Generate H using HKDF with SHA-512
        byte[] domainSeparationTag = "PedersenHGenerator".getBytes();
        // Same tag and HKDF setup as the plain commitment class, so both classes derive the same
        // H.
        this.H = hashToCurve(domainSeparationTag);
    }

    private byte[] hashToCurve(byte[] domainSeparationTag) {
        HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA512Digest());
        hkdf.init(new HKDFParameters(domainSeparationTag, null, null));
        byte[] result = new byte[32];
        int counter = 0;
        byte[] counterBytes = new byte[4];
        // Each pass tests the next 32 bytes of the same HKDF stream, for at most 257 draws as
        // counter goes from 0 to 256.
        do {
            counterBytes[0] = (byte) (counter >> 24);
            counterBytes[1] = (byte) (counter >> 16);
            counterBytes[2] = (byte) (counter >> 8);
            counterBytes[3] = (byte) counter;
            byte[] input = new byte[domainSeparationTag.length + counterBytes.length];
            System.arraycopy(domainSeparationTag, 0, input, 0, domainSeparationTag.length);
            System.arraycopy(counterBytes, 0, input, domainSeparationTag.length, counterBytes.length);
            hkdf.generateBytes(result, 0, 32);
            if (Sodium.INSTANCE.crypto_core_ed25519_is_valid_point(result) == 1) {
                return result;
            }
            counter++;
        } while (counter <= 256);
        throw new IllegalStateException("Failed to generate valid point H after 256 attempts");
    }

    public byte[] createCommitment(BigInteger balance, BigInteger blindingFactor) {
        if (balance == null || blindingFactor == null) {
            throw new IllegalArgumentException("Balance and blinding factor must not be null");
        }
        if (balance.signum() < 0) {
            throw new IllegalArgumentException("Balance must be non-negative");
        }
        // Reduced into [0, n) so the noclamp calls get 32-byte scalars. A blinding factor that
        // reduces to zero gives the identity point and throws below.
        BigInteger r = blindingFactor.mod(n);
        BigInteger b = balance.mod(n);
        byte[] rBytes = to32BytesLittleEndian(r);
        byte[] bBytes = to32BytesLittleEndian(b);
        byte[] rG = new byte[32];
        // The noclamp multiply uses the reduced scalar as given, which keeps commitments additive.
        if (Sodium.INSTANCE.crypto_scalarmult_ed25519_base_noclamp(rG, rBytes) != 0 ||
            Sodium.INSTANCE.crypto_core_ed25519_is_valid_point(rG) != 1) {
            throw new IllegalStateException("Invalid point r * G");
        }
        // Returning here skips the b·H validity check, which would reject the identity point a
        // zero scalar produces.
        if (b.signum() == 0) {
            return rG; // 0 * H is the identity point, so C = r * G
        }
        byte[] bH = new byte[32];
        if (Sodium.INSTANCE.crypto_scalarmult_ed25519_noclamp(bH, bBytes, H) != 0 ||
            Sodium.INSTANCE.crypto_core_ed25519_is_valid_point(bH) != 1) {
            throw new IllegalStateException("Invalid point b * H");
        }
        byte[] commitment = new byte[32];
        if (Sodium.INSTANCE.crypto_core_ed25519_add(commitment, rG, bH) != 0 ||
            Sodium.INSTANCE.crypto_core_ed25519_is_valid_point(commitment) != 1) {
            throw new IllegalStateException("Invalid commitment C");
        }
        return commitment;
    }

    private byte[] to32BytesLittleEndian(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[32];
        // A leading zero sign byte is skipped; zero itself, as [00], yields length 0 and an
        // all-zero result.
        int start = (bytes[0] == 0) ? 1 : 0;
        int length = Math.min(bytes.length - start, 32);
        for (int i = 0; i < length; i++) {
            // Only the low 32 bytes are copied, so a value at or above 2^256 loses its higher
            // bytes.
            result[i] = bytes[bytes.length - 1 - i];
        }
        return result;
    }

    public BigInteger generateRandomBlindingFactor() {
        BigInteger r;
        do {
            // With n just above 2^252 and 253-bit draws, about half the draws are rejected,
            // leaving a uniform value in [1, n).
            r = new BigInteger(n.bitLength(), random);
        } while (r.compareTo(n) >= 0 || r.signum() == 0);
        return r;
    }

    // Simplified Bulletproofs implementation (educational, not production-ready)
    public static class Bulletproof {
        /**
         * Bytes 0 to 31 hold the blinding factor and bytes 32 to 63 the balance, both
         * little-endian, as filled by createRangeProof.
         */
        public byte[] proof; // Simulated range proof
        public byte[] commitment;

        public Bulletproof(byte[] proof, byte[] commitment) {
            this.proof = proof;
            this.commitment = commitment;
        }
    }

    // Simulate creating a range proof
    public Bulletproof createRangeProof(BigInteger balance, BigInteger blindingFactor, long maxValue) {
        byte[] commitment = createCommitment(balance, blindingFactor);
        // Simulated proof: blinding factor and balance, each as 32 little-endian bytes
        // In a real implementation, this would be a Bulletproof generated by a prover
        byte[] proof = new byte[64]; // Simulated proof of size 64 bytes
        // The unreduced inputs are encoded; for inputs below n these equal the scalars
        // createCommitment used, so verifyRangeProof rebuilds the same commitment.
        System.arraycopy(to32BytesLittleEndian(blindingFactor), 0, proof, 0, 32);
        System.arraycopy(to32BytesLittleEndian(balance), 0, proof, 32, 32);
        return new Bulletproof(proof, commitment);
    }

    // Simulate verifying a range proof
    public boolean verifyRangeProof(Bulletproof bulletproof, long maxValue) {
        // Simulate verification by recomputing commitment from proof
        byte[] blindingFactorBytes = new byte[32];
        byte[] balanceBytes = new byte[32];
        // A proof shorter than 64 bytes makes arraycopy throw IndexOutOfBoundsException, and a
        // null bulletproof throws NullPointerException.
        System.arraycopy(bulletproof.proof, 0, blindingFactorBytes, 0, 32);
        System.arraycopy(bulletproof.proof, 32, balanceBytes, 0, 32);

        BigInteger blindingFactor = from32BytesLittleEndian(blindingFactorBytes);
        BigInteger balance = from32BytesLittleEndian(balanceBytes);

        // Recompute commitment
        byte[] recomputedCommitment = createCommitment(balance, blindingFactor);
        // A null stored commitment compares unequal to the recomputed array, giving false.
        boolean commitmentValid = Arrays.equals(recomputedCommitment, bulletproof.commitment);

        // Check if balance is within range (0 to maxValue)
        boolean rangeValid = balance.compareTo(BigInteger.ZERO) >= 0 && balance.compareTo(BigInteger.valueOf(maxValue)) <= 0;

        // Both checks must pass: with maxValue 1000, balance 100 returns true, while 1500
        // recomputes the matching commitment but fails the range check and returns false.
        return commitmentValid && rangeValid;
    }

    private BigInteger from32BytesLittleEndian(byte[] bytes) {
        // Reverse bytes for big-endian
        byte[] reversed = new byte[32];
        for (int i = 0; i < 32; i++) {
            reversed[i] = bytes[31 - i];
        }
        // Signum 1 reads the bytes as unsigned, so a top byte of 0x80 or more still gives a
        // positive value; [01, 0, ..., 0] decodes to 1.
        return new BigInteger(1, reversed); // Positive number
    }

    // Simple double-spend protection using a set of spent commitments
    public static class DoubleSpendProtection {
        /**
         * Keys are hex strings because byte arrays in a HashSet compare by identity; the hex form
         * makes two arrays with the same bytes count as one commitment.
         */
        private Set<String> spentCommitments = new HashSet<>();

        public boolean isSpent(byte[] commitment) {
            String commitmentHex = Hex.toHexString(commitment);
            return spentCommitments.contains(commitmentHex);
        }

        public void markAsSpent(byte[] commitment) {
            String commitmentHex = Hex.toHexString(commitment);
            // Adding a commitment already in the set leaves it unchanged.
            spentCommitments.add(commitmentHex);
        }
    }

    // Main method for testing
    public static void main(String[] args) {
        try {
            PedersenCommitmentWithBulletproofs pedersen = new PedersenCommitmentWithBulletproofs();
            DoubleSpendProtection doubleSpendProtection = new DoubleSpendProtection();

            // Test case: b = 100
            BigInteger balance = new BigInteger("100");
            BigInteger blindingFactor = pedersen.generateRandomBlindingFactor();
            long maxValue = 1000; // Allow values up to 1000

            // Create range proof (simulating Bulletproof)
            Bulletproof bulletproof = pedersen.createRangeProof(balance, blindingFactor, maxValue);

            // Verify the range proof
            boolean proofValid = pedersen.verifyRangeProof(bulletproof, maxValue);
            System.out.println("Range proof valid: " + proofValid);

            // Check for double-spending
            boolean isSpent = doubleSpendProtection.isSpent(bulletproof.commitment);
            System.out.println("Commitment already spent: " + isSpent);
            if (proofValid && !isSpent) {
                System.out.println("Transaction is valid and can be processed");
                doubleSpendProtection.markAsSpent(bulletproof.commitment);
                System.out.println("Commitment marked as spent");
                // Try spending again
                boolean isSpentAgain = doubleSpendProtection.isSpent(bulletproof.commitment);
                System.out.println("Commitment spent again: " + isSpentAgain);
            } else {
                System.out.println("Transaction is invalid");
            }

            // Test invalid case: balance = 1500 (exceeds maxValue)
            BigInteger largeBalance = new BigInteger("1500");
            BigInteger largeBlindingFactor = pedersen.generateRandomBlindingFactor();
            Bulletproof invalidProof = pedersen.createRangeProof(largeBalance, largeBlindingFactor, maxValue);
            // 1500 exceeds maxValue 1000, so verification returns false although the commitment
            // itself matches.
            boolean invalidProofValid = pedersen.verifyRangeProof(invalidProof, maxValue);
            System.out.println("Invalid range proof valid: " + invalidProofValid);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
