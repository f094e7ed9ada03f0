/*
 * Runs DilithiumKeyGen.main with standard output captured and checks that the printed public and
 * private key sizes appear.
 */
package normelia.examples;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class DilithiumKeyGenTest {
  @Test
  void printsDilithium5KeySizes() {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      DilithiumKeyGen.main(new String[0]);
    } finally {
      // Restoring in finally keeps System.out intact even if main throws.
      System.setOut(out);
    }
    String printed = buffer.toString();
    // Passing the captured text as the message shows the real output when a check fails.
    assertTrue(printed.contains("Public Key Size: 2592 bytes"), printed);
    assertTrue(printed.contains("Private Key Size: 4896 bytes"), printed);
  }
}
