/*
 * Turns each byte into two lowercase hex characters, high nibble first, so 0x3C gives "3c" and -1
 * gives "ff".
 */
package unnamed;

/**
 * Hex text of bytes.
 */
public final class ByteCodec {

    public static byte[] toHex(byte[] data) {
        byte[] out = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = (byte) "0123456789abcdef".charAt((data[i] >> 4) & 0xF);
            out[2 * i + 1] = (byte) "0123456789abcdef".charAt(data[i] & 0xF);
        }
        return out;
    }
}
