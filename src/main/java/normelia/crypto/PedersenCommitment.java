/*
 * Builds Pedersen commitments C = r·G + b·H on the Ed25519 group through libsodium calls made with
 * JNA. The constructor initializes libsodium, checks the fixed point G and derives H once by
 * drawing HKDF-SHA-512 output until 32 bytes form a valid point; both stay fixed for the instance.
 * createCommitment reduces both scalars modulo the group order, encodes them little-endian,
 * multiplies, adds and validates each intermediate point. generateRandomBlindingFactor supplies
 * blinding scalars in [1, n), and main shows that commitments are deterministic and that adding
 * two commitments equals committing to the summed values.
 */
package normelia.crypto;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.util.encoders.Hex;

// Pedersen commitment in a prime order group using libsodium via JNA
public class PedersenCommitment {
    private final byte[] G; // Base point on Curve25519
    /**
     * H is deterministic: every instance uses the same tag and the same HKDF stream, so all
     * instances share one H and their commitments can be compared or added.
     */
    private final byte[] H; // Independent generator
    /**
     * All scalars are reduced into [0, n) before use.
     */
    private final BigInteger n; // Order of the curve (Curve25519)

    // Interface for libsodium
    public interface Sodium extends Library {
        /**
         * JNA binds these methods to the native library when the interface is first used; if no
         * library named sodium loads, class initialization fails and no instance can be built. The
         * scalarmult and add calls return 0 on success, and is_valid_point returns 1 for a
         * canonical point of the prime-order subgroup.
         */
        Sodium INSTANCE = Native.load("sodium", Sodium.class);
        int sodium_init();
        int crypto_scalarmult_ed25519_base_noclamp(byte[] result, byte[] scalar);
        int crypto_core_ed25519_add(byte[] result, byte[] a, byte[] b);
        int crypto_core_ed25519_is_valid_point(byte[] point);
        int crypto_scalarmult_ed25519_noclamp(byte[] result, byte[] scalar, byte[] point);
    }

    // Curve25519 base point G (known value in hex)
    private static final byte[] BASE_POINT_G = Hex.decode("5866666666666666666666666666666666666666666666666666666666666666");

    // Curve25519 order: ℓ = 2^252 + 27742317777372353535851937790883648493
    private static final BigInteger CURVE_ORDER = new BigInteger(
        "1000000000000000000000000000000014def9dea2f79cd65812631a5cf5d3ed", 16);

    public PedersenCommitment() {
        // sodium_init returns 0 on first success and 1 when already initialized, so only a
        // negative result means failure, and calling it on every construction is harmless.
        if (Sodium.INSTANCE.sodium_init() < 0) {
            throw new IllegalStateException("Failed to initialize libsodium");
        }

        if (Sodium.INSTANCE.crypto_core_ed25519_is_valid_point(BASE_POINT_G) != 1) {
            throw new IllegalStateException("Invalid base point G");
        }
        this.G = BASE_POINT_G;
        this.n = CURVE_ORDER;

        // Generate H using HKDF with SHA-512
        byte[] domainSeparationTag = "PedersenHGenerator".getBytes();
        this.H = hashToCurve(domainSeparationTag);
    }

    // Hash to curve using HKDF with SHA-512
    private byte[] hashToCurve(byte[] domainSeparationTag) {
        HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA512Digest());
        // The tag is the input keying material, with no salt and no info, so the output stream is
        // fixed for a given tag.
        hkdf.init(new HKDFParameters(domainSeparationTag, null, null));
        byte[] result = new byte[32];
        // The loop runs while counter is at most 256, allowing up to 257 draws before giving up.
        int counter = 0;
        byte[] counterBytes = new byte[4];

        do {
            counterBytes[0] = (byte) (counter >> 24);
            counterBytes[1] = (byte) (counter >> 16);
            counterBytes[2] = (byte) (counter >> 8);
            counterBytes[3] = (byte) counter;

            byte[] input = new byte[domainSeparationTag.length + counterBytes.length];
            System.arraycopy(domainSeparationTag, 0, input, 0, domainSeparationTag.length);
            System.arraycopy(counterBytes, 0, input, domainSeparationTag.length, counterBytes.length);

            // Each call continues the same HKDF output stream, so every attempt tests the next 32
            // bytes rather than repeating the first.
            hkdf.generateBytes(result, 0, 32);
            // Accepted only when the bytes decode to a canonical point of the prime-order subgroup
            // that is not of small order; otherwise another draw is tried.
            if (Sodium.INSTANCE.crypto_core_ed25519_is_valid_point(result) == 1) {
                return result;
            }
            counter++;
        } while (counter <= 256);

        throw new IllegalStateException("Failed to generate valid point H after 256 attempts");
    }

    // Create Pedersen commitment: C = r * G + b * H
    public byte[] createCommitment(BigInteger balance, BigInteger blindingFactor) {
        if (balance == null || blindingFactor == null) {
            throw new IllegalArgumentException("Balance and blinding factor must not be null");
        }
        // Checked before reduction, since mod n would turn -1 into n - 1 and commit to a huge
        // positive value.
        if (balance.signum() < 0) {
            throw new IllegalArgumentException("Balance must be non-negative");
        }

        // Reduce blinding factor and balance modulo n for valid scalar multiplication
        BigInteger r = blindingFactor.mod(n);
        // After reduction a balance b and b + n give the same commitment; for example n + 5
        // commits exactly like 5.
        BigInteger b = balance.mod(n);

        // Convert to 32-byte little-endian format (Curve25519 order)
        byte[] rBytes = to32BytesLittleEndian(r);
        byte[] bBytes = to32BytesLittleEndian(b);

        // Compute r * G
        byte[] rG = new byte[32];
        // The noclamp variants multiply by the scalar exactly as given, without key-style bit
        // clamping, which keeps r·G linear in r so commitments can be added. A blinding factor
        // that reduces to zero yields the identity, which fails the validity check and throws.
        if (Sodium.INSTANCE.crypto_scalarmult_ed25519_base_noclamp(rG, rBytes) != 0 ||
            Sodium.INSTANCE.crypto_core_ed25519_is_valid_point(rG) != 1) {
            throw new IllegalStateException("Invalid point r * G");
        }

        // Compute b * H; 0 * H is the identity point, so a zero balance commits to r * G alone
        if (b.signum() == 0) {
            return rG;
        }
        byte[] bH = new byte[32];
        if (Sodium.INSTANCE.crypto_scalarmult_ed25519_noclamp(bH, bBytes, H) != 0 ||
            Sodium.INSTANCE.crypto_core_ed25519_is_valid_point(bH) != 1) {
            throw new IllegalStateException("Invalid point b * H");
        }

        // Compute C = r * G + b * H
        byte[] commitment = new byte[32];
        if (Sodium.INSTANCE.crypto_core_ed25519_add(commitment, rG, bH) != 0 ||
            Sodium.INSTANCE.crypto_core_ed25519_is_valid_point(commitment) != 1) {
            throw new IllegalStateException("Invalid commitment C");
        }

        return commitment;
    }

    // Convert BigInteger to 32-byte little-endian array (Curve25519 order)
    private byte[] to32BytesLittleEndian(BigInteger value) {
        // toByteArray is big-endian two's complement, so a value with its top bit set gets a
        // leading zero sign byte; 0x80 gives [00, 80].
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[32];
        // Zero gives the single byte [00], so start is 1, length is 0 and the result stays all
        // zeros.
        int start = (bytes[0] == 0) ? 1 : 0; // Skip sign byte if present
        int length = Math.min(bytes.length - start, 32);

        // Reverse bytes for little-endian
        for (int i = 0; i < length; i++) {
            // Reading from the end puts the least significant byte at index 0; 256, as [01, 00],
            // becomes [00, 01, 0, ...]. Only the low 32 bytes are copied, which covers any value
            // already reduced below n.
            result[i] = bytes[bytes.length - 1 - i];
        }
        return result;
    }

    // Generate a random non-zero blinding factor below n using SecureRandom
    public BigInteger generateRandomBlindingFactor() {
        SecureRandom random = new SecureRandom();
        BigInteger r;
        do {
            // n has 253 bits, so each draw is uniform in [0, 2^253); since n is just above 2^252,
            // about half the draws land at or above n and are redrawn, leaving a uniform value in
            // [1, n).
            r = new BigInteger(n.bitLength(), random);
        } while (r.compareTo(n) >= 0 || r.signum() == 0);
        return r;
    }

    // Main method for testing
    public static void main(String[] args) {
        try {
            PedersenCommitment pedersen = new PedersenCommitment();

            // Test case: b = 100
            BigInteger balance = new BigInteger("100");
            BigInteger blindingFactor = pedersen.generateRandomBlindingFactor();
            byte[] commitment = pedersen.createCommitment(balance, blindingFactor);

            System.out.println("Balance (b): " + balance);
            System.out.println("Blinding Factor (r): " + blindingFactor.toString(16));
            System.out.println("Generator G: " + Hex.toHexString(pedersen.G));
            System.out.println("Generator H: " + Hex.toHexString(pedersen.H));
            System.out.println("Commitment C: " + Hex.toHexString(commitment));

            // Verify commitment by recomputing
            byte[] recomputed = pedersen.createCommitment(balance, blindingFactor);
            System.out.println("Commitment valid: " + Arrays.equals(commitment, recomputed));

            // Test homomorphic property
            BigInteger b1 = new BigInteger("100");
            BigInteger r1 = pedersen.generateRandomBlindingFactor();
            BigInteger b2 = new BigInteger("200");
            BigInteger r2 = pedersen.generateRandomBlindingFactor();
            BigInteger bSum = b1.add(b2);
            // r1 + r2 can reach 2n - 2; reducing keeps the printed value in [0, n), and
            // createCommitment reduces it the same way.
            BigInteger rSum = r1.add(r2).mod(pedersen.n);

            byte[] c1 = pedersen.createCommitment(b1, r1);
            byte[] c2 = pedersen.createCommitment(b2, r2);
            byte[] cSum = pedersen.createCommitment(bSum, rSum);

            byte[] c1PlusC2 = new byte[32];
            // Point addition gives (r1 + r2)·G + (b1 + b2)·H, the commitment to 300 with blinding
            // rSum, so the two arrays match.
            Sodium.INSTANCE.crypto_core_ed25519_add(c1PlusC2, c1, c2);
            System.out.println("Homomorphic property valid: " + Arrays.equals(cSum, c1PlusC2));
            System.out.println("Curve order: " + pedersen.n.toString());

            System.out.println("b1 + b2: " + bSum.toString());
            System.out.println("r1 + r2 mod n: " + rSum.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
