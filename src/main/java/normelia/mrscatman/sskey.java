package normelia.mrscatman;

// A super secret with the salt and the weak secret it was derived from
public class sskey {
    private final byte[] salt;
    private final byte[] superSecret;
    private final byte[] weakSecret;

    public sskey(byte[] salt, byte[] superSecret, byte[] weakSecret) {
        this.salt = salt;
        this.superSecret = superSecret;
        this.weakSecret = weakSecret;
    }

    public byte[] getSalt() {
        return salt;
    }

    public byte[] getSuperSecret() {
        return superSecret;
    }

    public byte[] getWeakSecret() {
        return weakSecret;
    }
}
