/*
 * Generates one Dilithium key pair with the dilithium5 parameters through Bouncy Castle's
 * low-level generator, then prints the byte lengths of the encoded public and private keys.
 */
package normelia.examples;

import java.security.SecureRandom;
import java.security.Security;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pqc.crypto.crystals.dilithium.DilithiumKeyGenerationParameters;
import org.bouncycastle.pqc.crypto.crystals.dilithium.DilithiumKeyPairGenerator;
import org.bouncycastle.pqc.crypto.crystals.dilithium.DilithiumParameters;
import org.bouncycastle.pqc.crypto.crystals.dilithium.DilithiumPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.crystals.dilithium.DilithiumPublicKeyParameters;

public class DilithiumKeyGen {

  /**
   * Fixes the parameter set for every generated pair, so changing it changes both printed sizes.
   */
  private static final DilithiumParameters DILITHIUM_PARAMS = DilithiumParameters.dilithium5;

  static {
    // Add Bouncy Castle provider
    Security.addProvider(new BouncyCastleProvider());
  }

  public static void main(String[] args) {
    try {
      AsymmetricCipherKeyPair keyPair = generateKeyPair();
      printKeySizes(keyPair);

    } catch (Exception e) {
      // Any failure ends the run with only the exception message on standard error, without a
      // stack trace.
      System.err.println("Error during key generation: " + e.getMessage());
    }
  }

  // Generate Dilithium Key Pair
  private static AsymmetricCipherKeyPair generateKeyPair() {
    DilithiumKeyPairGenerator keyGen = new DilithiumKeyPairGenerator();
    // The generator must get its randomness and parameter set through init before generateKeyPair
    // is called.
    keyGen.init(new DilithiumKeyGenerationParameters(new SecureRandom(), DILITHIUM_PARAMS));
    return keyGen.generateKeyPair();
  }

  // Print public and private key sizes
  private static void printKeySizes(AsymmetricCipherKeyPair keyPair) {
    // The casts match what the Dilithium generator returns, and getEncoded gives the raw key bytes
    // whose lengths are printed.
    byte[] publicKeyBytes = ((DilithiumPublicKeyParameters) keyPair.getPublic()).getEncoded();
    byte[] privateKeyBytes = ((DilithiumPrivateKeyParameters) keyPair.getPrivate()).getEncoded();

    System.out.println("Public Key Size: " + publicKeyBytes.length + " bytes");
    System.out.println("Private Key Size: " + privateKeyBytes.length + " bytes");
  }
}
