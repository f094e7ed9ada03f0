/*
 * Prints labelled two-colour debug lines to standard output using ANSI escape codes, and formats
 * byte arrays as hex for them.
 */
package normelia.mrscatman;

import org.bouncycastle.util.encoders.Hex;

// Coloured debug output on an ANSI terminal
public class CDEBUG_lite {
    public static final String YELLOW = "\u001B[33m";
    public static final String BLUE = "\u001B[34m";
    private static final String RESET = "\u001B[0m";

    public static void printf2(String colour1, String text1, String colour2, String text2) {
        // Ending with RESET keeps later output in the terminal's default colour.
        System.out.println(colour1 + text1 + ": " + colour2 + text2 + RESET);
    }

    public static String bytesToHex(byte[] bytes) {
        return Hex.toHexString(bytes);
    }
}
