/*
 * Stretches a short secret into a 256-byte key with HKDF over SHA-512 and returns it in an sskey
 * along with its inputs. One shared instance comes from getInstance. upgrade32to256 can first
 * print both inputs as hex. It then uses the secret as input keying material and the salt as the
 * HKDF salt, with no info.
 */
package normelia.crypto;

import normelia.mrscatman.CDEBUG_lite;
import normelia.mrscatman.sskey;

import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;

// Upgrades a 32-byte weak secret to a 256-byte super secret with HKDF over SHA-512
public class AnneCrypto {
    private static final AnneCrypto INSTANCE = new AnneCrypto();

    public static AnneCrypto getInstance() {
        return INSTANCE;
    }

    public sskey upgrade32to256(boolean debug, byte[] weakSecret, byte[] salt) {
        if (debug) {
            CDEBUG_lite.printf2(CDEBUG_lite.YELLOW, "upgrade32to256 weakSecret",
                CDEBUG_lite.BLUE, CDEBUG_lite.bytesToHex(weakSecret));
            CDEBUG_lite.printf2(CDEBUG_lite.YELLOW, "upgrade32to256 salt",
                CDEBUG_lite.BLUE, CDEBUG_lite.bytesToHex(salt));
        }
        HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA512Digest());
        hkdf.init(new HKDFParameters(weakSecret, salt, null));
        byte[] superSecret = new byte[256];
        // A SHA-512 HKDF can expand to at most 255 × 64 = 16320 bytes, so these 256 bytes take
        // four digest blocks.
        hkdf.generateBytes(superSecret, 0, superSecret.length);
        return new sskey(salt, superSecret, weakSecret);
    }
}
